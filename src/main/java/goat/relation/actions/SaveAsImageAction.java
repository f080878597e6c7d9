package goat.relation.actions;

import goat.Goat;
import goat.relation.JPEGFileFilter;
import goat.relation.RelationTab;
import goat.util.CustomChooser;
import goat.util.dialogs.ErrorDialog;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;

public class SaveAsImageAction extends AbstractAction
{
   private RelationTab relationTab;

   public SaveAsImageAction(RelationTab relationTab)
   {
      super("Save as JPEG Image");
      this.relationTab = relationTab;
   }

   /**
    * Only an approved save writes a file; cancelling the chooser does nothing. The selected file
    * is written as chosen, with no extension added.
    */
   public void actionPerformed(ActionEvent e)
   {
      CustomChooser chooser = new CustomChooser();
      chooser.setFileFilter(new JPEGFileFilter());
      int returnVal = chooser.showSaveDialog(Goat.getMainWindow());
      if (returnVal == JFileChooser.APPROVE_OPTION)
      {
         writeToFile(chooser.getSelectedFile());
      }
   }

   /**
    * Writes the relation pane to the given file. Filename is assumed not
    * null.
    */
   public void writeToFile(File file)
   {
      try
      {
         // The image is rendered before the output file is opened.
         BufferedImage image =
             relationTab.getShapeContainer().generateImage();
         BufferedOutputStream out =
             new BufferedOutputStream(new FileOutputStream(file));
         ImageWriter encoder =
             ImageIO.getImageWritersByFormatName("jpeg").next();
         ImageWriteParam param =
             encoder.getDefaultWriteParam();
         // Quality is on a 0.0 to 1.0 scale; 0.75 is applied on top of the default parameters.
         param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
         param.setCompressionQuality(0.75f);
         ImageOutputStream ios = ImageIO.createImageOutputStream(out);
         try
         {
            encoder.setOutput(ios);
            encoder.write(null, new IIOImage(image, null, null), param);
         }
         finally
         {
            try
            {
               ios.close();
            }
            finally
            {
               // Closing flushes the buffered bytes to the file, and runs also when writing or
               // closing the image stream failed; an IOException from any step shows the error
               // dialog.
               out.close();
            }
         }
      }
      catch (IOException io)
      {
         new ErrorDialog("Error generating image", io).setVisible(true);
      }
   }
}
