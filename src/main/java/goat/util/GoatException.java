package goat.util;

/**
 * This class implements the custom Exception that can be thrown from various
 * places within Goat.
 *
 * @see Exception
 */
public class GoatException extends Exception {

      /** Creates a new GoatException */
      public GoatException() {
      }

      /** Constructs a GoatException with the specified detail message. */
      public GoatException(String message) {
            super(message);
      }

      /**
       * The detail message becomes the cause's toString().
       */
      public GoatException(Throwable cause) {
            super(cause);
      }

      /**
       * Keeps both the given message and the cause.
       */
      public GoatException(String message, Throwable cause) {
            super(message, cause);
      }
}
