package unnamed;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class AboutScreen extends AboutForm { 
  public final void addDetails(Form form) {
    // Hands the inherited addImage two image paths and a caption ending in a newline.
    addImage(form, "/images/logo.png", "/images/logoBW.png", "SAMPLE APPS\n");
  }
  
  public final void addLinks(Form form) {
    form.append(new StringItem(null, "\nCopyright (c) 2005 Sample Apps Ltd.\nAll rights reserved.\n"));
  }
  
  public final String getHost() {
    return "sampleapps.example";
  }
}
