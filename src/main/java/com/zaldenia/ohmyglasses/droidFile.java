/*
 * Reads level, background and text data from the app's raw resources, and keeps player progress in
 * a file on external storage. Each level or background resource is a Java serialized stream of int
 * arrays whose first record is a header. The readers open a resource by name and scan its records
 * until readObject throws at end of stream; every exception is caught, so results come back only
 * through return values. Levels are found by trying level0, level1 and so on. loadData and
 * saveData share the same file path choice and record layout, which ends with a checksum record.
 */
package com.zaldenia.ohmyglasses;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class droidFile {
	/**
	 * Fills tiles from record 1 onward and returns the number of records read, header included, or
	 * 0 when the resource or its first record can't be read. Star tiles get a bit in Param[4] in
	 * place of their stored value: 1, 2, 4 and so on in file order, with 16 added for the second
	 * kind, so a third star of that kind gets 4 + 16 = 20.
	 */
	public static int loadMap( TileMap[] tiles, String Str, Context c ){
		InputStream raw_map;
		ObjectInputStream iStream;
		int[] data;
		int fileNum;
		int glassesPossToAdd;
		try {
			// getIdentifier gives 0 for an unknown name, openRawResource then throws, and control
			// lands in the catch.
			raw_map = c.getResources().openRawResource( c.getResources().getIdentifier("raw/" + Str, "raw" , c.getPackageName()) );
			iStream = new ObjectInputStream(raw_map);
			data = (int[]) iStream.readObject();
			fileNum = 0;
			glassesPossToAdd = 1;
		} catch (Exception e) {
			return 0;
		}
		try {
			while(data != null){
				// the first record is the header
                if(fileNum== 0)
					;
                else{
				    if(data[0] == 4 && (data[3] == 3 || data[3] == 5)){
		                // Index is fileNum-1 because the header is not stored. A tiles array shorter than
		                // the record count throws, and loading ends quietly.
		                tiles[fileNum-1].set(data[0],data[1],data[2],data[3], glassesPossToAdd, data[5], data[6]);
		                glassesPossToAdd = glassesPossToAdd * 2;
				    }else{
				    	if(data[0] == 0 && data[3] == 0 && data[4] == 3){
				    		tiles[fileNum-1].set(data[0],data[1],data[2],data[3], glassesPossToAdd + 16, data[5], data[6]);
				    		glassesPossToAdd = glassesPossToAdd * 2;
				    	}
				    	else
				    		tiles[fileNum-1].set(data[0],data[1],data[2],data[3], data[4], data[5], data[6]);	
				    }
                }
				// readObject throws at end of stream, so the loop normally ends in the catch
				// below, with fileNum counting every record read.
				data = (int[]) iStream.readObject();
		        fileNum++;
			}
			iStream.close();
	        raw_map.close();
		} catch (Exception e) {
		}
		return fileNum;
	}
	
	/**
	 * Counts stars with the same record tests loadMap uses for its bit flags, so both agree;
	 * returns 0 when nothing can be read.
	 */
	public static int getStars( String Str, Context c ){
		InputStream raw_map;
		int stars = 0;
		try {
			raw_map = c.getResources().openRawResource( c.getResources().getIdentifier("raw/" + Str, "raw" , c.getPackageName()) );
			ObjectInputStream iStream = new ObjectInputStream(raw_map);
			int[] data = (int[]) iStream.readObject();
			int rPos = 0;
			while(data != null){					
                if(rPos == 0)
					;
                else{
                	if(data[0] == 4 && (data[3] == 3 || data[3] == 5)){
				        stars++;
                	}else{
                		if(data[0] == 0 && data[3] == 0 && data[4] == 3)
                			stars++;
                	}
                }
				data = (int[]) iStream.readObject();
		        rPos++;
			}
			iStream.close();
	        raw_map.close();
		} catch (Exception e) {
		}
		return stars;
	}
	
	/**
	 * Returns data[1] of the first record with type 4, data[3] 6 and data[4] 0, or -1 when none
	 * matches. Unlike the other scans, this one tests the header record too.
	 */
	public static int getFinishPos( String Str, Context c ){
		InputStream raw_map;
		int cfX = -1;
		try {
			raw_map = c.getResources().openRawResource( c.getResources().getIdentifier("raw/" + Str, "raw" , c.getPackageName()) );
			ObjectInputStream iStream = new ObjectInputStream(raw_map);
			int[] data = (int[]) iStream.readObject();
			while(data != null){					
                if(data[0] == 4 && data[3] == 6 && data[4] == 0){
                	return data[1];
                }
				data = (int[]) iStream.readObject();
			}
			iStream.close();
	        raw_map.close();
		} catch (Exception e) {
		}
		return cfX;
	}
	
	/**
	 * Returns data[4] of the first record after the header with data[0] 6 and data[3] 7, or 0 when
	 * none matches or reading fails.
	 */
	public static int getUnlock( String Str, Context c ){
		InputStream raw_map;
		int unlock = 0;
		try {
			raw_map = c.getResources().openRawResource( c.getResources().getIdentifier("raw/" + Str, "raw" , c.getPackageName()) );
			ObjectInputStream iStream = new ObjectInputStream(raw_map);
			int[] data = (int[]) iStream.readObject();
			int rPos = 0;
			while(data != null){					
                if(rPos == 0)
					;
                else if(data[0] == 6 && data[3] == 7 ){
                	return data[4];
                }
				data = (int[]) iStream.readObject();
		        rPos++;
			}
			iStream.close();
	        raw_map.close();
		} catch (Exception e) {
			unlock = 0;
		}
		return unlock;
	}
		
	/**
	 * Returns how many resources named level0, level1 and so on were read, stopping at the first
	 * missing name. Each entry holds the header's first value, the unlock value and the star
	 * count, so every level is opened three times: here, in getUnlock and in getStars.
	 */
	public static int getMapsHeaders( ArrayList<StageInfo> _stageList, Context c ){
		_stageList.clear();
		InputStream raw_map;
		int numMaps = 0;
		try {
			raw_map = c.getResources().openRawResource( c.getResources().getIdentifier("raw/" + "level" + numMaps, "raw" , c.getPackageName()) );
			while(raw_map != null){
				
				ObjectInputStream iStream = new ObjectInputStream(raw_map);
				int[] setNum = (int[]) iStream.readObject();
				_stageList.add( new StageInfo(setNum[0], getUnlock("level" + numMaps , c), getStars("level" + numMaps, c), 0, 0, 0) );
				int[] data = (int[]) iStream.readObject();
				iStream.close();
				raw_map.close();
				
				numMaps++;
				
				// a missing resource throws and ends the loop
				raw_map = c.getResources().openRawResource( c.getResources().getIdentifier("raw/" + "level" + numMaps, "raw" , c.getPackageName()) );
			}	
		} catch (Exception e) {
		}
		return numMaps;
	}
	
	public static int getMapsHeaders( String _Str, StageInfo _stage, Context c ){
		InputStream raw_map;
		try {
			raw_map = c.getResources().openRawResource( c.getResources().getIdentifier("raw/" + _Str, "raw" , c.getPackageName()) );
			ObjectInputStream iStream = new ObjectInputStream(raw_map);
			int[] setNum = (int[]) iStream.readObject();
			_stage = new StageInfo(setNum[0], setNum[3], setNum[4], 0, 0, 0);
			int[] data = (int[]) iStream.readObject();
			iStream.close();
			raw_map.close();		
		} catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * Adds a BackgroundElement for each record after the header of bground plus lvl, and returns 0
	 * in every case. The list is cleared only after the first record reads, so a missing resource
	 * leaves the old list in place.
	 */
	public static int loadBackground( ArrayList<BackgroundElement> _menuPics, int lvl, Context c ){
		InputStream raw_map;	
		int nPics = 0;
		try {
            
			raw_map = c.getResources().openRawResource( c.getResources().getIdentifier("raw/" + "bground" + lvl, "raw" , c.getPackageName()) );
            ObjectInputStream iStream = new ObjectInputStream(raw_map);
			int[] data = (int[]) iStream.readObject();
            _menuPics.clear();
			while(data != null){
                
	            if(nPics == 0)
					;
	            else
                _menuPics.add( new BackgroundElement( data ) );

				data = (int[]) iStream.readObject();
                nPics++;
			}
	        iStream.close();
	        raw_map.close();
		} catch (Exception e) {
		}
		return 0;
		
	}
	
		/**
		 * Joins all lines with no separator, which drops the line breaks; returns an empty string
		 * when the resource can't be read.
		 */
		public static String loadSvg( String _Str, Context c ){
			InputStream raw_map;
			String sData = "";
			try {
				raw_map = c.getResources().openRawResource( c.getResources().getIdentifier("raw/" + _Str, "raw" , c.getPackageName()) );
				BufferedReader reader = new BufferedReader(new InputStreamReader(raw_map));
				String nextLine;
				while ((nextLine = reader.readLine()) != null) {
					sData = sData + nextLine;
				}
				reader.close();
		        raw_map.close();
			} catch (Exception e) {
				System.out.println(e);
				return "";
			}
			return sData;
		}
		/**
		 * Rebuilds _stageList from the save file with one StageInfo per record, including the
		 * trailing save record and checksum record that saveData writes. Returns 0 only when the
		 * checksum matches and -1 otherwise; either way, the list keeps whatever was read.
		 */
		public static int loadData(ArrayList<StageInfo> _stageList, Context c){
			int[] checkSum = {0,0,0,0,0,0};
			int[] tSumChk = new int[6];
			int[] data;
			try{
				ObjectInputStream iStream;
			    String sPath = "";
			    // On API 23 and up, the second external files directory is used when there is one,
			    // otherwise a fixed path; older versions use the shared external storage root.
			    // saveData picks the path the same way, and both must match.
			    if (Build.VERSION.SDK_INT >= 23){
			    	File[] appDir = c.getExternalFilesDirs(null);
			    	if (appDir != null && appDir.length >= 2) {
			    	    sPath = appDir[1].getAbsolutePath();
			    	}
			    	if (sPath.length() == 0) {
			    		sPath = "/storage/emulated/0";
			    	}
			    } else{
			    	sPath = Environment.getExternalStorageDirectory().toString();
			    }
				iStream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(sPath + "/lsttww.dat"))) {
					// Only int arrays may be deserialized; any other class in the stream throws
					// InvalidClassException, and loading stops in the catch.
					@Override
					protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
						if (!int[].class.getName().equals(desc.getName())) {
							throw new InvalidClassException("Unexpected class in save data", desc.getName());
						}
						return super.resolveClass(desc);
					}
				};
		        data = (int[]) iStream.readObject();
				int rPos = 0;
				_stageList.clear();
				// the last record is a checksum over all previous ones
				while(data != null){
					// The checksum fold runs one record behind through tSumChk, so the final
					// record, the stored checksum, is added to the list but never folded in.
					// Columns 0, 1 and 5 combine with XOR, and columns 2, 3 and 4 with OR, as in
					// saveData. With records a, b and s, s is compared against a XOR b in column 0
					// and against a OR b in column 2.
					if(rPos > 0){
						checkSum[0] = tSumChk[0]^checkSum[0];
						checkSum[1] = tSumChk[1]^checkSum[1];
						checkSum[2] = tSumChk[2]|checkSum[2];
						checkSum[3] = tSumChk[3]|checkSum[3];
						checkSum[4] = tSumChk[4]|checkSum[4];
						checkSum[5] = tSumChk[5]^checkSum[5];
					}
					tSumChk[0] = data[0];
					tSumChk[1] = data[1];
					tSumChk[2] = data[2];	
					tSumChk[3] = data[3];
					tSumChk[4] = data[4];
					tSumChk[5] = data[5];
					_stageList.add(new StageInfo(data));
					data = (int[]) iStream.readObject();
					rPos++;
				}					
				iStream.close();
			} catch(IOException e){
			      // End of file arrives here as an EOFException, so a normal load also passes
			      // through this catch.
			      Log.i("FPS", "Loading IOEx: " + e);
			    } catch (Exception e) {
			    	Log.i("FPS", "Loading Error: " + e);
			}
	        // At least two records are needed, and the last one must equal the computed checksum
	        // column by column.
	        if(_stageList.size()>1 &&
	        		checkSum[0] == _stageList.get(_stageList.size()-1).Param[0] &&
	        		checkSum[1] == _stageList.get(_stageList.size()-1).Param[1] &&
	        		checkSum[2] == _stageList.get(_stageList.size()-1).Param[2] &&
	        		checkSum[3] == _stageList.get(_stageList.size()-1).Param[3] &&
	        		checkSum[4] == _stageList.get(_stageList.size()-1).Param[4] &&
	        		checkSum[5] == _stageList.get(_stageList.size()-1).Param[5] ){
	        	return 0;
	        }
			return -1;		
		}

		/**
		 * Overwrites the save file with each stage's Param, then the save record, then a checksum
		 * over both, using the same column rules that loadData checks.
		 */
		public static int saveData( ArrayList<StageInfo> _stageList, int _lives, int _stars, int _points, boolean _sound, Context c ){
			// Fields are lives, stars, points, points again, stars again and a 1/0 sound flag.
			StageInfo saveRecord = new StageInfo(_lives, _stars, _points, _points, _stars, _sound? 1 : 0);
			int[] checkSum = {0,0,0,0,0,0};
			try{
				ObjectOutputStream oStream;
			    String sPath = "";
			    if (Build.VERSION.SDK_INT >= 23){
			    	File[] appDir = c.getExternalFilesDirs(null);
			    	if (appDir != null && appDir.length >= 2) {
			    	    sPath = appDir[1].getAbsolutePath();
			    	}
			    	if (sPath.length() == 0) {
			    		sPath = "/storage/emulated/0";
			    	}
			    } else{
			    	sPath = Environment.getExternalStorageDirectory().toString();
			    }
			    
			    oStream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(sPath + "/lsttww.dat", false)));
			    for (int i = 0; i < _stageList.size(); i++){
			    	checkSum[0] = _stageList.get(i).Param[0]^checkSum[0];
					checkSum[1] = _stageList.get(i).Param[1]^checkSum[1];
					checkSum[2] = _stageList.get(i).Param[2]|checkSum[2];
					checkSum[3] = _stageList.get(i).Param[3]|checkSum[3];
					checkSum[4] = _stageList.get(i).Param[4]|checkSum[4];
					checkSum[5] = _stageList.get(i).Param[5]^checkSum[5];
					oStream.writeObject(_stageList.get(i).Param);
			    }
			    oStream.writeObject(saveRecord.Param);
				checkSum[0] = saveRecord.Param[0]^checkSum[0];
				checkSum[1] = saveRecord.Param[1]^checkSum[1];
				checkSum[2] = saveRecord.Param[2]|checkSum[2];
				checkSum[3] = saveRecord.Param[3]|checkSum[3];
				checkSum[4] = saveRecord.Param[4]|checkSum[4];
				checkSum[5] = saveRecord.Param[5]^checkSum[5];
			    oStream.writeObject(checkSum);
			    // close flushes the buffered output, so 0 is returned only after that succeeds.
			    oStream.close();
			    return 0;
	        }catch (Exception e) {
	        	Log.i("FPS", "Saving Error: " + e);
			} 
			// Returns 0 once the file is written, -1 if the write failed.
			return -1;
		}
	
}
