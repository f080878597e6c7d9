package goat.qa;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.plaf.ComponentUI;

/**
 * This tiny program demonstrates how the java component UI is set 
 *
 */
public class ComponentUITest extends JFrame
{
   MyButton but = null;

   public ComponentUITest()
   {
      but = new MyButton("Hello");
      getContentPane().add(but, BorderLayout.CENTER);
      System.out.println("Button UI : " + but.getUIClassID());
      pack();
      addWindowListener(new WindowAdapter()
         {
            // Closing disposes only this frame rather than calling System.exit.
            public void windowClosing(WindowEvent e) {ComponentUITest.this.dispose();}
         });
   }


   public static void main(String[] args)
   {
      new ComponentUITest().setVisible(true);
   }

   // Inner custom class
   class MyButton extends JButton 
   {
      /**
       * super(text) runs JButton's constructor, which installs the UI through updateUI and setUI,
       * so both overrides print before this line.
       */
      public MyButton(String text)
      {
         super(text);
         System.out.println("ui field : " + ui);
      }

      protected void setUI(ComponentUI newUI) {
         System.out.println("Well, setui Was called : " + newUI);
         super.setUI(newUI);
         // Prints the call chain that reached setUI; nothing is thrown.
         new Exception().printStackTrace();
      }

      public void updateUI() {
         System.out.println("** In UpdateUI() UI before is : " + ui);
         super.updateUI();
      }
   }
}
