package goat.io;

import goat.util.GoatException;

/**
 * <p>Title: ImportCallbackHandler</p>
 * <p>Description: Interface to handle import callback i.e once a block of
 * data has been parsed</p>
 */

public interface ImportCallbackHandler
{
  /**
   * Used to handle each block of data parsed from the input file, each block has
   * blockSize number of rows
   * @param blockSize int number of rows being parsed per block
   * @param headers String[] array of column names read from the block
   * @throws GoatException if any other exception occurs
   */
  public void handle(int blockSize,String[] headers) throws GoatException;
}
