/*
 * Holds one lazily created, shared set of everything the wallpaper draws or plays: bitmaps,
 * SpriteConfig settings and sound clips, all read from the app's asset root. loadResources must
 * run first. It sorts the assets by decrypted name, buffers the sound clips, scales the
 * backgrounds and sprite sheets to the screen, and fills lists of configs and bitmaps that are
 * filled in the same order. parseSprite reads each sprite's frame counts, position, velocity, type
 * and effects from underscore-separated tokens in its name. The create and load helpers each build
 * one bitmap on demand, and playRandomSound and stopSound share a single MediaPlayer field.
 */
package com.torsarix.springroselivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class WallpaperResources {
	
	/* Collections for the different types of loaded bitmap resources */
	public ArrayList spriteBitmaps = new ArrayList();
	/**
	 * Each list is replaced by a new one on every loadResources call. Bitmaps are appended in
	 * asset-name order, in the same steps that append to the matching config list.
	 */
	public ArrayList sparkBitmaps = new ArrayList();
	public ArrayList fireworkBitmaps = new ArrayList();
	public ArrayList stampBitmaps = new ArrayList();
	public ArrayList backgroundBitmaps = new ArrayList(); 
	/**
	 * Filled in the same step as backgroundBitmaps, holding each background's decrypted name.
	 */
	public ArrayList backgroundNames = new ArrayList();
	
	/* List of loaded sprite names */
	public ArrayList spriteNames = new ArrayList();
	
	/* Global collections for sprite and particle configurations */
	public ArrayList sprites;
	/**
	 * sparks, fireworks and stamps, like sprites, hold the SpriteConfig parsed from each asset
	 * name. Fireworks and sparks are forced to type STAR.
	 */
	public ArrayList sparks;
	public ArrayList fireworks;
	public ArrayList stamps;
	
	/* Background dimensions */
	public int backgroundWidth;
	/**
	 * Both take the scaled size of the first background added. backgroundHeight also sets the
	 * height of every non-side sprite and particle sheet, as a percentage given by its rows.
	 */
	public int backgroundHeight;
	
	/**
	 * Shared by every decode in this class. While inJustDecodeBounds is true, decodeStream with
	 * these options fills only outWidth and outHeight, which gives each asset's aspect ratio
	 * without building its pixels.
	 */
	private BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	/**
	 * The in-memory stream of the asset currently being measured; each loader overwrites it.
	 */
	private InputStream currentStream;
	/**
	 * Clips gathered by loadResources. It is null before that call and after clear, and
	 * playRandomSound treats that state as having no sounds.
	 */
	private ArrayList soundBytes = null;
	
	/**
	 * playSound replaces it with a new player each time; stopSound acts on whichever player is
	 * current.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();
	
	SharedPreferences prefs;
	
	private Random random = new Random();
	
	/**
	 * Created on the first getInstance call. The private constructor means this is the only
	 * instance.
	 */
	private static WallpaperResources instance = null;
	
	private WallpaperResources(){}	
		
	public static WallpaperResources getInstance(){
		if(instance == null){
			instance = new WallpaperResources();
		}
		return instance;
	}	
	
	/**
	 * Asset names are stored encrypted, so every name test runs on the decrypted copy in
	 * decryptedAssetList while assets are opened by the raw name in assetList, and both arrays must
	 * stay index-aligned.
	 * Always returns true, even when individual assets fail to load.
	 */
	public boolean loadResources(Context context, int screenWidth, int screenHeight){
		// Holds for every decodeStream call with decodeOptions in this method. Full decodes go
		// through decodeByteArray without options, so they are unaffected.
		decodeOptions.inJustDecodeBounds = true;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
			
		String[] assetList = null;
		try {
			// Lists names at the asset root only; subfolders are not searched.
			assetList = context.getAssets().list("");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// If listing the assets failed, assetList is still null and this line throws.
		String[] decryptedAssetList = new String[assetList.length];
		
		// decryptedAssetList[k] is the readable name of assetList[k]. Name tests use the first
		// array, and open() uses the second.
		for(int k=0;k<assetList.length;k++){
			decryptedAssetList[k] = AssetCrypto.decryptString(assetList[k]);
		}
		
		// Exchange sort by trimmed decrypted name. The raw names are swapped in step so each index
		// still pairs the two arrays. The loops below therefore meet assets in name order, which
		// sets the order of every list they fill.
		for(int i = 0; i < decryptedAssetList.length; i++){
		    for(int j = i + 1; j < decryptedAssetList.length; j++){
		        if(decryptedAssetList[j].trim().compareTo(decryptedAssetList[i].trim()) < 0){
		            String temp = decryptedAssetList[i];
		            decryptedAssetList[i] = decryptedAssetList[j];
		            decryptedAssetList[j] = temp;
		            temp = assetList[i];
		            assetList[i] = assetList[j];
		            assetList[j] = temp;
		        }
		    }
		}
			
		System.gc();
		
		// A new list on each call, so clips from an earlier load are dropped.
		soundBytes = new ArrayList();
		
		for (int i=0; i < assetList.length; i++) {	
			
			String assetName = decryptedAssetList[i];										
			
			// Matching clips are read fully into memory here, so playSound can later write them to
			// a file without reopening the asset.
			if(assetName.contains("_sound_")||assetName.contains("sound_")||assetName.contains("_sound")) { 					
				byte[] mp3SoundByteArray = null;

				try {
					mp3SoundByteArray = AssetCrypto.decryptStream(context.getAssets().open(assetList[i]));
				} catch (IOException e) {
					e.printStackTrace();
				}
				// A failed read still appends null, which keeps one entry per matching asset.
				soundBytes.add(mp3SoundByteArray);
			} 																				

		}					
		
		/* Reset screen size dimensions from last session */
		backgroundHeight = screenHeight;
		
		// The configs are reset here, in the same place as their bitmaps. The background, name and
		// sprite-name lists are reset just before the background loop.
		sprites = new ArrayList();
		sparks = new ArrayList();
		fireworks = new ArrayList();
		stamps = new ArrayList();
		spriteBitmaps = new ArrayList();
		sparkBitmaps = new ArrayList();
		fireworkBitmaps = new ArrayList();
		stampBitmaps = new ArrayList();
		
		// At most one flag becomes true, chosen by the "effects" preference. An empty or unknown
		// value leaves them all false. That skips every '_rain' and '_snowfall' sprite and every
		// spark, firework and stamp asset.
		boolean raining = false;
		boolean snowfall = false;
		boolean sparking = false;
		boolean fireworking = false;
		boolean stamping = false;
		
		String effectsChoice = prefs.getString("effects","");
		
		if(effectsChoice.equals("rain_enabled")){
			raining = true;
		} else if(effectsChoice.equals("snowfall_enabled")){
			snowfall = true;
		} else if(effectsChoice.equals("sparks_enabled")){
			sparking = true;
		} else if(effectsChoice.equals("fireworks_enabled")){
			fireworking = true;
		} else if(effectsChoice.equals("stamps_enabled")){
			stamping = true;
		}
		
		// Width over height; for example, 1080x1920 gives 0.5625.
		float screenRatio = (float) screenWidth / (float) screenHeight;			

		backgroundBitmaps = new ArrayList();
		backgroundNames = new ArrayList();
		spriteNames = new ArrayList();
				
		try {	
			for(int i=0;i<assetList.length;i++){	
						
				String assetName = decryptedAssetList[i];
						
				/* Load background first */
				if(assetName.contains("background") && (screenWidth < screenHeight && !assetName.contains("_hor") || screenWidth > screenHeight && !assetName.contains("_vert"))) { 										
					byte[] byteArray = AssetCrypto.decryptStream(context.getAssets().open(assetList[i]));
					// The asset is held in memory as bytes, so it can be decoded twice: once for
					// its bounds and once for its pixels.
					currentStream = new ByteArrayInputStream(byteArray);				
				
					// blankstub backgrounds are decoded at native size, with no scaling or ratio
					// check.
					if (assetName.contains("blankstub")){															
						backgroundBitmaps.add(BitmapFactory.decodeStream(currentStream, null, null));
						backgroundNames.add(assetName);	
					} else {
				
						BitmapFactory.decodeStream(currentStream, null, decodeOptions);
			    
						// For example, a 1440x1280 image gives 1.125.
						float imageRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
					
						/* First, attempt a high quality scale on the bitmaps */
						try{                                    			
			                // If the screen is wider than the image, the image is scaled to screen
			                // width and its height overflows. A 1920x1080 screen (1.78) with a
			                // 1.125 image gives 1920x1706. Otherwise the image is scaled to screen
			                // height: a 1080x1920 screen with the same image gives 2160x1920.
			                if (screenRatio > imageRatio){ /* crop background */       
				    			backgroundNames.add(assetName);
						    	backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), screenWidth,(int) (screenWidth/imageRatio), true));	
								// Only the first background fixes backgroundWidth and
								// backgroundHeight; later backgrounds leave them unchanged.
								if(backgroundBitmaps.size() == 1) {
									backgroundWidth = screenWidth;	
									backgroundHeight = (int) (screenWidth/imageRatio);			
								}
			                	
			                } else {    /* case for portrait images or images with ratio < 1 */ 
			
				    			backgroundNames.add(assetName);

				    			// '_top' and '_bottom' strips are always fitted to screen width at
				    			// their own ratio, even if that leaves them shorter than the
				    			// screen.
				    			if (assetName.contains("_top")||assetName.contains("_bottom")) {
			    					backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), screenWidth,(int) (screenWidth/imageRatio), true));
				    			} else {
			    					backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (int) (screenHeight*imageRatio), screenHeight, true));
				    			}
				    			
			    				if(backgroundBitmaps.size() == 1) {
									backgroundWidth = (int) (screenHeight*imageRatio);
									backgroundHeight = screenHeight;
				    			}
			            	}					                     				
						}catch(OutOfMemoryError error){ /* no choice but low quality */
			                try{                    
				                if (screenRatio > imageRatio){
				                	
				        			backgroundNames.add(assetName);
				                	backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), screenWidth,(int) (screenWidth/imageRatio), false));
				        			if(backgroundBitmaps.size() == 1) {
										backgroundWidth = screenWidth;
										backgroundHeight = (int) (screenWidth/imageRatio);
				        			}
				        				
				                } else {                       
				        			backgroundNames.add(assetName);

					    			if (assetName.contains("_top")||assetName.contains("_bottom")) {
					    				backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), screenWidth,(int) (screenWidth/imageRatio), false));										
					    			} else {
					    				backgroundBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (int) (screenHeight*imageRatio), screenHeight, false));						    					
					    			}

				        			if(backgroundBitmaps.size() == 1) {										
										backgroundWidth = (int) (screenHeight*imageRatio);
										backgroundHeight = screenHeight;
				        			}
				                }					                           									
							}catch(IllegalArgumentException illegalArgumentExecption){
								illegalArgumentExecption.printStackTrace();
							}
			            }catch(IllegalArgumentException illegalArgumentExecption){
			                illegalArgumentExecption.printStackTrace();
						}	
			        		                
			        	currentStream.close();
					}						
				}
			}				
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			for(int i=0;i<assetList.length;i++){							
						
				String assetName = decryptedAssetList[i];
				
				if(assetName.contains("sprite")) {
					// A sprite is skipped if it is tagged for an effect not chosen ('_rain',
					// '_snowfall') or for the other orientation. On a square screen neither
					// orientation clause holds, so orientation rejects none.
					if(!((!raining && assetName.contains("_rain")) || (!snowfall && assetName.contains("_snowfall")) || 
						(screenWidth < screenHeight && (assetName.contains("_hor") || assetName.contains("_landscape"))) ||
		    		    (screenWidth > screenHeight && (assetName.contains("_vert") || assetName.contains("_portrait")))					)) { 

			    		spriteNames.add(assetName);

			    		byte[] byteArray = AssetCrypto.decryptStream(context.getAssets().open(assetList[i]));
				
						currentStream = new ByteArrayInputStream(byteArray);				
						
						// blankstub sprites get a default SpriteConfig and an unscaled bitmap.
						if (assetName.contains("blankstub")) {										
							sprites.add(new SpriteConfig());
							try{
								spriteBitmaps.add(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length));				
							}catch(IllegalArgumentException illegalArgumentExecption){
								illegalArgumentExecption.printStackTrace();
							}
							
						} else {													
						
							SpriteConfig s = parseSprite(assetName,screenWidth,screenHeight);
							s.setName(assetName);
							sprites.add(s);
							
							BitmapFactory.decodeStream(currentStream, null, decodeOptions);
							int rows = s.getRows();
							int columns = s.getColumns();
							
							float imageRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
							
							// '_top' and '_bottom' sheets span the screen width at their own
							// ratio. '_left' and '_right' sheets fill the screen height. Any other
							// sheet is rows percent of backgroundHeight tall, so here rows works
							// as a percentage.
							if (s.getName().contains("_top") || s.getName().contains("_bottom")) {
								spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), screenWidth,(int) (screenWidth/imageRatio), true));
							} else if (!(s.getName().contains("_left") || s.getName().contains("_right"))) {
								/* find a width that divides evenly into the sprite's frame columns */
								for (int widthCut=0; widthCut <=100; widthCut++) {
									// Integer arithmetic before the cast: with backgroundHeight
									// 1920, 10 rows, a 400x100 sheet and 4 columns, the width is
									// 192*4=768, which is already a multiple of 4, so widthCut is 0.
									if(isWhole((double) (backgroundHeight * rows/100 * decodeOptions.outWidth/decodeOptions.outHeight - widthCut)/columns)) {
										// Width and height use the same integer expressions as the
										// search above, so the frame width divides evenly.
										try{
											spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (backgroundHeight * rows/100 * decodeOptions.outWidth/decodeOptions.outHeight) - widthCut, (rows * backgroundHeight/100), true));
										}catch(IllegalArgumentException illegalArgumentExecption){
											illegalArgumentExecption.printStackTrace();
										}
										// If no widthCut up to 100 gives a whole frame width, no bitmap
										// is added and spriteBitmaps drifts out of index step with
										// sprites.
										break;
									}
								}
							} else {
								// Side sheets are sized from screenHeight, not from
								// backgroundHeight.
								spriteBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (int) (screenHeight*imageRatio), screenHeight, true));
							}

							currentStream.close();
						}										
					} 
				} else if ((assetName.contains("spark_") && sparking) || (assetName.contains("firework_") && fireworking) || (assetName.contains("stamp_")&& stamping))			
					 {																									
					
					// Particle assets are read only for the one effect chosen in preferences.
					byte[] byteArray = AssetCrypto.decryptStream(context.getAssets().open(assetList[i]));
					
					currentStream = new ByteArrayInputStream(byteArray);				
					
					SpriteConfig s = parseSprite(assetName,screenWidth,screenHeight);
									
					// Fireworks and sparks are set to STAR after parsing, which replaces any type
					// token in the name. Stamps keep the type they were parsed with.
					if (assetName.contains("firework_")) {
						s.setType(SpriteType.STAR);
						fireworks.add(s);
					} else if (assetName.contains("stamp_")) {
						stamps.add(s);
					} else {
						s.setType(SpriteType.STAR);
						sparks.add(s);
					}
					
					BitmapFactory.decodeStream(currentStream, null, decodeOptions);
					
					int rows = s.getRows();
					int columns = s.getColumns();
														
					// widthCut from 0 to 100 is taken off the scaled width until it divides by
					// columns, so each frame is a whole number of pixels. With backgroundHeight
					// 1920, rows 5, a 300x100 sheet and 7 columns, the width is 288. 288/7 is not
					// whole, but 287/7 is 41, so widthCut is 1, giving a 287x96 bitmap.
					for (int widthCut=0; widthCut <=100; widthCut++) {
						if(isWhole((double) (backgroundHeight * rows/100 * decodeOptions.outWidth/decodeOptions.outHeight - widthCut)/columns)) {
							try{
								if (assetName.contains("firework_")) {
									fireworkBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (backgroundHeight * rows/100 * decodeOptions.outWidth/decodeOptions.outHeight) - widthCut, (rows * backgroundHeight/100), true));
								} else if (assetName.contains("stamp_")) {
									stampBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (backgroundHeight * rows/100 * decodeOptions.outWidth/decodeOptions.outHeight) - widthCut, (rows * backgroundHeight/100), true));
								} else {
									sparkBitmaps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (backgroundHeight * rows/100 * decodeOptions.outWidth/decodeOptions.outHeight) - widthCut, (rows * backgroundHeight/100), true));
								} 
							}catch(IllegalArgumentException illegalArgumentExecption){
								illegalArgumentExecption.printStackTrace();
							}
							break;
						}
					}							
					currentStream.close();										
					
				} 	
			}
		} catch (IOException e) {
			e.printStackTrace();
		}			
		
		return true;
	}
	
	/**
	 * Scans the raw asset names and returns the first one containing imageName, scaled to cover
	 * width x height. A wider target takes full width and a vertically centred slice. With
	 * 1080x1080 and a 0.75 image, the scaled size is 1080x1440 and the slice starts at y 180.
	 * Otherwise the image is scaled to full height and returned whole, starting at x 0.
	 */
	public Bitmap createCroppedBitmap(Context context, String imageName, int width, int height){
		Bitmap bitmap = null;
		decodeOptions.inJustDecodeBounds = true;

		String[] list = null;
		try {
			list = context.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		for(String s:list){
			if(s.contains(imageName)){
    			byte[] byteArray = null;

    			try {
					byteArray = AssetCrypto.decryptStream(context.getAssets().open(s));
				} catch (IOException e) {
					e.printStackTrace();
				}
				currentStream = new ByteArrayInputStream(byteArray);
				BitmapFactory.decodeStream(currentStream, null, decodeOptions);
				float screenRatio = (float) width / (float) height;
			    
				float imageRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
			                
                try{
	                // Returning from inside the loop ends the scan. If both tries throw
	                // IllegalArgumentException, the scan moves on to the next matching name.
	                if (screenRatio > imageRatio){
							return (Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), width,(int) (width/imageRatio), true), 0, ((int) (width/imageRatio) - height)/2, width, height));
	                } else {
						return (Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (int) (height*imageRatio), height, true), 0, 0, (int) (height*imageRatio), height));
	                }
				}catch(OutOfMemoryError error){

	                try{                    
		                if (screenRatio > imageRatio){
							return (Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), width,(int) (width/imageRatio), false), 0, ((int) (width/imageRatio) - height)/2, width, height));
		                } else {
							return (Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (int) (height*imageRatio), height, false), 0, 0, (int) (height*imageRatio), height));	                
		                }
					}catch(IllegalArgumentException illegalArgumentExecption){
						illegalArgumentExecption.printStackTrace();
					}
                }catch(IllegalArgumentException illegalArgumentExecption){
                    illegalArgumentExecption.printStackTrace();
				}								
			        		                
        	}
		}		

		// Still null here: no name matched, or every match failed.
		return bitmap;
	}
	
	/* helper function to create fitted background image */
	public Bitmap createFittedBitmap(Context context, String imageName, int widgetWidth, int widgetHeight){
		
		// Names shorter than two characters return null. For portrait widgets, '_hor' in the
		// requested name becomes '_vert', and assets tagged for the other orientation are skipped.
		// A square widget matches no asset, so the result is null.
		Bitmap bitmap = null;
		if (imageName.length() >= 2) {
			if (widgetWidth < widgetHeight) {
				imageName = imageName.replace("_hor", "_vert");
			}
			
			String[] list = null;

			try {
				list = context.getAssets().list("");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			decodeOptions.inJustDecodeBounds = true;
					
			for(String s1:list){
				String s = AssetCrypto.decryptString(s1);
				if(s.contains(imageName) && ((widgetWidth > widgetHeight && !s.contains("_vert")) || 
						(widgetWidth < widgetHeight && !s.contains("_hor")))
					){
	    			byte[] byteArray = null;
	    			try {
	
						byteArray = AssetCrypto.decryptStream(context.getAssets().open(s1));
	
					} catch (IOException e) {
						e.printStackTrace();
					}
					currentStream = new ByteArrayInputStream(byteArray);
					BitmapFactory.decodeStream(currentStream, null, decodeOptions);
					float screenRatio = (float) widgetWidth / (float) widgetHeight;
				    
					float imageRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
				                
	                try{                    			
		               
		                // '_top' and '_bottom' images are scaled to widget width at their own
		                // ratio and not cropped. Other images are centre-cropped on whichever axis
		                // overflows. An 800x480 widget with a 1.0 image scales to 800x800, and the
		                // crop starts at y 160.
		                if (s.contains("_bottom") || s.contains("_top")) {
		                    return(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), widgetWidth,(int) (widgetWidth/imageRatio), true));		 	                	
		                } else {
		                	try{
				                if (screenRatio > imageRatio){
				                    return(Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), widgetWidth,(int) (widgetWidth/imageRatio), true), 0, ((int) (widgetWidth/imageRatio) - widgetHeight)/2, widgetWidth, widgetHeight));
				                } else {
			                    	// Portrait case: with a 480x800 widget and a 1.0 image, the
			                    	// image scales to 800x800, and the crop starts at x
			                    	// (800-480)/2 = 160.
			                    	return(Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (int) (widgetHeight*imageRatio), widgetHeight, true), ((int) (widgetHeight*imageRatio) - widgetWidth)/2, 0, widgetWidth, widgetHeight));
				                }
		                	}catch(OutOfMemoryError error){

				                try {                    
					                if (screenRatio > imageRatio){
					                    return(Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), widgetWidth,(int) (widgetWidth/imageRatio), false), 0, ((int) (widgetWidth/imageRatio) - widgetHeight)/2, widgetWidth, widgetHeight));
					                } else {
				                    	return(Bitmap.createBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), (int) (widgetHeight*imageRatio), widgetHeight, false), ((int) (widgetHeight*imageRatio) - widgetWidth)/2, 0, widgetWidth, widgetHeight));
					                }
			
								}catch(IllegalArgumentException illegalArgumentExecption){
									illegalArgumentExecption.printStackTrace();
								}
		                	
		                }	                                    						
		                }
						}catch(IllegalArgumentException illegalArgumentExecption){
							illegalArgumentExecption.printStackTrace();
						}								
				        		                
	        	}
			}
		}

		return bitmap;		
	}	
	
	/**
	 * Returns the first asset whose decrypted name contains "fog_", scaled to screen width at its
	 * own ratio. A 2000x500 image on a 1080-wide screen becomes 1080x270. screenHeight is not
	 * used. The result is null if no asset matches.
	 */
	public Bitmap loadFogBitmap(Context context, int screenWidth, int screenHeight){
		
		Bitmap bitmap = null;
		
		decodeOptions.inJustDecodeBounds = true;
				
		String[] list = null;
		try {
			list = context.getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
				
		for(String s:list){
			if(AssetCrypto.decryptString(s).contains("fog_")){
				byte[] byteArray = null;
				try {
					byteArray = AssetCrypto.decryptStream(context.getAssets().open(s));	
					} catch (IOException e) {
						e.printStackTrace();
					}
					currentStream = new ByteArrayInputStream(byteArray);
					BitmapFactory.decodeStream(currentStream, null, decodeOptions);
							    
					float imageRatio = (float) decodeOptions.outWidth / (float) decodeOptions.outHeight;
			                
					try{
						return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length), screenWidth,(int) (screenWidth/imageRatio), true);						
					}catch(IllegalArgumentException illegalArgumentExecption){
						illegalArgumentExecption.printStackTrace();
	                }								
			        		                
	        	}
		}		

		return bitmap;		
	}			
	
	/**
	 * Stops the current playback before picking a clip uniformly at random. Returns false only
	 * when no clips are loaded.
	 */
	public boolean playRandomSound(Context context) {
		if(soundBytes == null || soundBytes.size() == 0){
			return false;
		}		
		
		stopSound();
		
		int index = random.nextInt(soundBytes.size());
		
		playSound(context, (byte[]) soundBytes.get(index));
		
		return true;
	}
	
	private void playSound(Context context, byte[] soundByteArray) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		// The stored int is divided by 100 and applied to both channels; the default 50 gives 0.5.
		float volume = (float) prefs.getInt("volumeLevel", 50) / 100.0f;	
		
		File file = null;
		try {
	        // MediaPlayer gets a file path here, so the decrypted bytes are written to a temp file
	        // in the cache directory first; the prepared player keeps it open, so it is deleted then.
	        file = File.createTempFile("TCL","mp3",context.getCacheDir());
	        try (FileOutputStream fos = new FileOutputStream(file)) {
	        	fos.write(soundByteArray);
	        }
	        
	        // A new player is created for each clip. In playRandomSound, stopSound has already
	        // released the previous one.
	        mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(file.getPath());				
			mediaPlayer.setVolume(volume, volume);
			// prepare() is synchronous, so start() runs only once the file has been read.
			mediaPlayer.prepare();
			mediaPlayer.start();
	    }
	    catch (IOException e) {
	        // On an IOException nothing plays, and the finally block still deletes the temp file.
	        e.printStackTrace();
	    }
	    finally {
	    	if (file != null) {
	    		file.delete();
	    	}
	    }
		
		
	}

	/**
	 * Returns false only when the field is null. Otherwise it pauses and stops a playing player,
	 * then releases it. The field keeps pointing at the released player.
	 */
	public boolean stopSound(){
		if(mediaPlayer == null){
			return false;
		}
		try{	
			if(mediaPlayer.isPlaying()){
				mediaPlayer.pause();
				mediaPlayer.stop();			
			}	
			mediaPlayer.release();		
		} catch(IllegalStateException e){
			e.printStackTrace();
		}
		return true;
	}
	
	/**
	 * Builds a SpriteConfig from the '_'-separated tokens of a name, testing each token against
	 * the branches in order, so the earliest match wins. For example, "12fr" sets 12 columns,
	 * "3pr" sets rows to 3 and "500ms" sets the duration to 500.
	 */
	private SpriteConfig parseSprite(String name, int screenWidth, int screenHeight){
		
		SpriteConfig s = new SpriteConfig();
		
		String[] configParameters = name.split("_");
		
		for(String p:configParameters){			
			
			// Keeps only the text before the first '.', so a file extension does not hide the
			// suffix tests.
			if(p.contains(".")){
				p = p.split("\\.")[0];
			}
			if(p.endsWith("fr")){
				// split("[a-z]")[0] keeps the digits before the first lowercase letter: "12fr"
				// gives "12".
				s.setColumns(Integer.valueOf(p.split("[a-z]")[0]));
			}
			else if(p.endsWith("pr")){
				s.setRows(Integer.valueOf(p.split("[a-z]")[0]));
			}
			else if(p.contains("pos")){
				
				int x;
				int y;				
				
				// "XposY" sets a position, where a leading 'n' on either part means negative. For
				// example, "n20pos5" gives (-20, 5).
				String xParameter = p.split("pos")[0];
				String yParameter = p.split("pos")[1];
				
				if (xParameter.startsWith("n")) {
					x = Integer.valueOf(xParameter.replaceFirst("n", "-"));
				} else {
					x = Integer.valueOf(xParameter);
				}
				if (yParameter.startsWith("n")) {
					y = Integer.valueOf(yParameter.replaceFirst("n", "-"));
				} else {
					y = Integer.valueOf(yParameter);
				}
				
				s.setPosition(new Point(x,y));
			}
			else if(p.equals("tr")){
				s.setRandomStart(true);
			}
			else if(p.endsWith("ms")){
				s.setDuration(Integer.valueOf(p.split("[a-z]")[0]));
			} else if(p.endsWith("left")){
				// Direction words set a fixed offset of 50 on one axis, and they replace any
				// earlier position.
				s.setPosition(new Point(-50, 0));
			} else if(p.endsWith("right")){
				s.setPosition(new Point(50, 0));
			} else if(p.endsWith("top")){
				s.setPosition(new Point(0, -50));
			} else if(p.endsWith("bottom")){
				s.setPosition(new Point(0, 50));
			} 
			
			/* Define sprite movement in relation to a largest dimension of 1000 */
			else if(p.endsWith("gr")){
				// A token containing 'n' gives negative velocity. The value is per 1000 of the
				// larger screen side, truncated, with a magnitude of at least 1 when nonzero. On
				// 1080x1920, "5gr" gives 1920*5/1000 = 9.6, so 9, and "3ngr" gives -5. On an
				// 800-wide screen, "1gr" gives 0.8, which is raised to 1.
				if (p.contains("n")) {
					int velocityY = Integer.valueOf(p.split("[a-z]")[0]);				
					if (velocityY == 0) {
						s.setVelocityY(0);
					} else {
						int largestBgDimension;
						if(screenWidth > screenHeight) {
							largestBgDimension = screenWidth;
						} else {
							largestBgDimension = screenHeight;
						}				
						float pixelVelocity = (float) largestBgDimension * velocityY / 1000f;
						if(pixelVelocity < 1f){
							pixelVelocity = -1;
						} else {
							pixelVelocity = (int) -pixelVelocity;
						}
						s.setVelocityY((int) pixelVelocity);
					}
				} else {
					int velocityY = Integer.valueOf(p.split("[a-z]")[0]);				
					if (velocityY == 0) {
						s.setVelocityY(0);
					} else {
						int largestBgDimension;
						if(screenWidth > screenHeight) {
							largestBgDimension = screenWidth;
						} else {
							largestBgDimension = screenHeight;
						}				
						float pixelVelocity = (float) largestBgDimension * velocityY / 1000f;
						if(pixelVelocity < 1f){
							pixelVelocity = 1;
						} else {
							pixelVelocity = (int) pixelVelocity;
						}
						s.setVelocityY((int) pixelVelocity);
					}
				}
			}
			else if(p.endsWith("wd")){
				if (p.contains("n")) {
					int velocityX = Integer.valueOf(p.split("[a-z]")[0]);	
					if (velocityX == 0) {
						s.setVelocityX(0);
					} else {
						int largestBgDimension;
						if(screenWidth > screenHeight) {
							largestBgDimension = screenWidth;
						} else {
							largestBgDimension = screenHeight;
						}
						float pixelVelocity = (float) largestBgDimension * velocityX / 1000f;
						if(pixelVelocity < 1f){
							pixelVelocity = -1;
						} else {
							pixelVelocity = (int) -pixelVelocity;
						}
						s.setVelocityX((int) pixelVelocity);
					}
				} else {
					int velocityX = Integer.valueOf(p.split("[a-z]")[0]);	
					if (velocityX == 0) {
						s.setVelocityX(0);
					} else {
						int largestBgDimension;
						if(screenWidth > screenHeight) {
							largestBgDimension = screenWidth;
						} else {
							largestBgDimension = screenHeight;
						}
						float pixelVelocity = (float) largestBgDimension * velocityX / 1000f;
						if(pixelVelocity < 1f){
							pixelVelocity = 1;
						} else {
							pixelVelocity = (int) pixelVelocity;
						}
						s.setVelocityX((int) pixelVelocity);
					}
				}
			} else if(p.equals("firefly")){
				// Whole-token words choose the SpriteType. The "rain" and "snowfall" tokens here
				// are types, separate from the '_rain' and '_snowfall' filter in loadResources.
				s.setType(SpriteType.FIREFLY);				
			} else if(p.equals("star")){
				s.setType(SpriteType.STAR);					
			} else if(p.equals("butterfly")){
				s.setType(SpriteType.BUTTERFLY);
			} else if(p.equals("bubble")){
				s.setType(SpriteType.BUBBLE);
			} else if(p.equals("leaf")){
				s.setType(SpriteType.LEAF);
			} else if(p.equals("cloud")){
				s.setType(SpriteType.CLOUD);			
			} else if(p.equals("fish")){
				s.setType(SpriteType.FISH);		
			} else if(p.equals("bird")){
				s.setType(SpriteType.BIRD);		
			} else if(p.equals("diamond")){
				s.setType(SpriteType.DIAMOND);						
			} else if(p.equals("flower")){
				s.setType(SpriteType.FLOWER);
			} else if(p.equals("heart")){
				s.setType(SpriteType.HEART);
			} else if(p.equals("snow")){
				s.setType(SpriteType.SNOW);
			} else if(p.equals("coffee")){
				s.setType(SpriteType.COFFEE);
			} else if(p.equals("nut")){
				s.setType(SpriteType.NUT);
			} else if(p.equals("rain")){
				s.setType(SpriteType.RAIN);
			} else if(p.equals("snowfall")){
				s.setType(SpriteType.SNOWFALL);							
			} else if(p.equals("pumpkin")){
				s.setType(SpriteType.PUMPKIN);
			} else if(p.equals("spider")){
				s.setType(SpriteType.SPIDER);
			} else if(p.equals("bat")){
				s.setType(SpriteType.BAT);
			} else if(p.equals("meteor")){
				s.setType(SpriteType.METEOR);
			} else if(p.equals("static")){
				s.setType(SpriteType.STATIC);				
			} else if(p.equals("rotate")){
				// These tokens call addEffect, so one name can carry several effects.
				s.addEffect(Effect.ROTATE);
			} else if(p.equals("pendulum")){
				s.addEffect(Effect.PENDULUM);
			} else if(p.equals("scale")){
				s.addEffect(Effect.SCALE);
			} else if(p.equals("press")){
				s.addEffect(Effect.PRESS);
			} else if(p.equals("firework")){
				s.addEffect(Effect.FIREWORK);
			} else if(p.equals("stamp")){
				s.addEffect(Effect.STAMP);
			}
		}
		
		return s;
	}

	/**
	 * True when the value has no fractional part: 41.0 passes and 41.14 fails. Values beyond int
	 * range fail, because the cast clamps them.
	 */
	private boolean isWhole(double i){
		if(i - (int) i == 0){
    		return true;
    	}
    	else return false;
	}
	
	/**
	 * Drops the sprite, stamp and background bitmaps and the sound clips, and gives decodeOptions
	 * fresh defaults. Spark and firework bitmaps, the configs and the name lists are kept.
	 * playRandomSound then returns false until loadResources runs again.
	 */
	public void clear(){
		spriteBitmaps = new ArrayList();
		stampBitmaps = new ArrayList();
		backgroundBitmaps = new ArrayList();
		decodeOptions = new BitmapFactory.Options();
		soundBytes  = null;
		System.gc();
	}
	
}
