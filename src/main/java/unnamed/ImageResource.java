package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class ImageResource {

	private static byte[] imageData, overlayData;
	private static int imageLength, overlayLength;
	private static String loadedName, loadedOverlayName;
	public static short imageWidth, imageHeight;
	private static Class owner;
	//ziska indx-ty obraz z datoveho souboru, pripadne doplneny o overlay data
	public static Image getFrame(String str, int indx, String overlay) {
		//nacte data, pokud jeste nejsou nactena
		if ( (imageData == null)  |  (loadedName.compareTo(str) != 0)) loadData(str);
		if ( (overlay != null) && ( (overlayData == null) | (loadedOverlayName.compareTo(overlay) != 0)  ) ) loadOverlay(overlay);
		
		
		
		int len = 0;
		int ind = 0;
		int count = 0;
		//ziska pocatek indx-teho obrazu
		for(int i = 0; i < imageLength-7; i++){
			if  (     (imageData[i] == (byte) 0x89) &&
			          (imageData[i+1] == (byte) 0x50) &&
			          (imageData[i+2] == (byte) 0x4E) &&
			          (imageData[i+3] == (byte) 0x47) &&
			          (imageData[i+4] == (byte) 0x0D) &&
			          (imageData[i+5] == (byte) 0x0A) &&
			          (imageData[i+6] == (byte) 0x1A) &&
			          (imageData[i+7] == (byte) 0x0A) )  {
			          //nalezen zacatek obrazu
			          if  (  count >  indx   ) break;
			          //ulozi pozici obrazu
				  ind = i;
				  //inkrementuje indx pocitadlo
				  count++;
			}
			
		}
		
		//ziska delku indx-teho obrazu
		boolean last = false;
		len = 0;
		 // The frame length is the distance to the next marker, or to the end of the data if no
		 // marker follows.
		 for(int i = ind+1; i < imageLength-7; i++){
			if  (     (imageData[i] == (byte) 0x89) &&
			          (imageData[i+1] == (byte) 0x50) &&
			          (imageData[i+2] == (byte) 0x4E) &&
			          (imageData[i+3] == (byte) 0x47) &&
			          (imageData[i+4] == (byte) 0x0D) &&
			          (imageData[i+5] == (byte) 0x0A) &&
			          (imageData[i+6] == (byte) 0x1A) &&
			          (imageData[i+7] == (byte) 0x0A) )  {
			          	//nalezen zacatek dalsiho obrazu -> konec hledani
			          	last = true;
			          	//spocita delku obrazu
			          	len = i - ind;
			          	break;
			          
			  
			  }
		}
		 if (last == false) {
		  //indx-ty obraz je posledni -> delka je do konce dat
		  len = imageLength - ind;
		 } 
		 else if (overlay != null) {
		    //s overlay daty se delka zkrati o jeden bajt
		    len--;
		 }
		//vlozeni overlay dat; bajt pred obrazem udava, kolik bajtu obrazu jim predchazi
		byte [] finalData=null;
		if (overlay!= null){
		    finalData=new byte[overlayLength+len];
		    // The split byte at ind-1 is signed, so it must be 0..127, and ind must be at least 1.
		    // Example: split 33, overlay 10, len 200 gives 33 image bytes, then 10 overlay bytes,
		    // then 167 image bytes, 210 in total.
		    System.arraycopy(imageData,ind,finalData,0,imageData[ind-1]);
		    System.arraycopy(overlayData,0,finalData,imageData[ind-1],overlayLength);
		    System.arraycopy(imageData,ind+imageData[ind-1],finalData,imageData[ind-1]+overlayLength,len-imageData[ind-1]);
		    len+=overlayLength;
		}
		else {
		    finalData = new byte[len];
		    System.arraycopy(imageData, ind,finalData , 0, len);
		}


		return Image.createImage(finalData, 0, len);
	}

	//nacte indx-ty obraz a ulozi jeho rozmery
	public static Image loadImage(String str, int indx) {
		Image loadedImage = getFrame(str, indx, null);
		//nastaveni promennych, ktere udavaji rozmery obrazove predlohy
		imageWidth = (short) loadedImage.getWidth();
		imageHeight = (short) loadedImage.getHeight();

		return loadedImage;
	}

	/**
	 * Must be called before getFrame. Resources are read relative to owner.
	 */
	public static void setOwner(Class owner) {
		ImageResource.owner = owner;
		loadedName = "";
		loadedOverlayName = "";
	}

	//nacte celkovy datovy obraz do pole
	private static void loadData(String str){
		try{
			InputStream is = owner.getResourceAsStream(str);
			//-----nacitani velikosti datoveho obrazu
			imageLength = is.read() * 0x100 + is.read();
			//-----vytvoreni docasneho pole dat a jejich nacteni
			imageData = new byte[imageLength];
			for (int i = 0; i < imageLength; i++) imageData[i] = (byte) is.read();
			is.close();
			// The name is recorded only after a full read. If the read fails, the previous data
			// stays in place.
			loadedName = str;
		}catch(Exception e){   }
	}
	//nacte overlay obraz do pole
	private static void loadOverlay(String overlay){
		try{
			DataInputStream is = new DataInputStream(owner.getResourceAsStream(overlay));
			overlayLength = is.read() * 0x100 + is.read();
			//-----vytvoreni docasneho pole dat a jejich nacteni
			overlayData = new byte [overlayLength];
			for (int i = 0; i < overlayLength; i++) overlayData[i] = (byte) is.read();
			is.close();

			loadedOverlayName = overlay;
		}catch(Exception e){   }
	}

        /**
         * After clearing, call setOwner again before the next load. Overlay data is kept.
         */
        public static void clearCache() {
                imageData = null;
                owner = null;
                loadedName = null;
			System.gc();
                
        }

}
