import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Holds slotCount int settings, one RMS record each. recordIds[i] is the record ID of slot i, or
 * -1 while that slot has never been written.
 */
public final class SettingsStore {
		
		private String storeName;
		//массив для хранения id-шник записей В ХРАНИЛИЩЕ ПО НОМЕРАМ, ТО ЕСТЬ В ЧИСЛОВОЙ ПОСЛЕДОВАТЕЛЬНОСТИ
		private int[] recordIds;
		//сколько настроек будет хранить приложение
		private int slotCount;
		
		private int recordCount;
		
		//дефолтные значения для настроек, никак с ними не связаны
		public static final boolean[] EMPTY_FLAGS = {false};
		/**
		 * Set only when the store held no records at load. readSetting then returns -1 without
		 * opening the store.
		 */
		private boolean allEmpty = false;
		
		//создать экземпляр хранилища
		public SettingsStore (String storeName, int countOfSettings) {
			this.storeName = storeName;
			slotCount = countOfSettings;
			
			loadIndex();
		}
		
		//прочитать значение setting Id
		public final int readSetting(int settingIndex) {
			
			RecordStore store = null;
			RecordEnumeration e = null;
			// settingIndex must be below slotCount. -1 comes back for an unwritten slot and after
			// any store error.
			int read = -1;
			
			//если переменная allEmpty установлена, сразу вернуть -1
			if (allEmpty == false) {
				try {
					store = RecordStore.openRecordStore(storeName, true);
					e = store.enumerateRecords(null, null, false);
					System.out.println("Records in currently read recordstore: " + e.numRecords());
					
					int id = recordIds[settingIndex];
					if (id == -1) { read = -1; }
					else { read = Codec.toInt(store.getRecord(id)); }
				} catch (RecordStoreNotOpenException ex) { System.err.println(ex.toString()); }
				  catch (InvalidRecordIDException ex2) { ex2.printStackTrace(); }
				  catch (RecordStoreException ex3) { ex3.printStackTrace(); }
				  finally {
					if (e != null) e.destroy();
					if (store != null) try { store.closeRecordStore(); } catch (RecordStoreNotOpenException ex4) { ex4.printStackTrace(); } catch (RecordStoreException ex5) { ex5.printStackTrace(); }
				}
			}
			return read;
		}
		
		public final boolean[] readFlags(int settingIndex) {
			
			boolean[] flags;
			
			int read = readSetting(settingIndex);
			if (read == -1) {
				// The shared EMPTY_FLAGS instance is returned so callers can recognise the
				// nothing-stored case by identity.
				flags = EMPTY_FLAGS;
			} else {
				flags = Codec.fromBitmask(read);
			}
			
			return flags;
		}
		
		public final void writeSetting(int settingIndex, int value) {
			
			RecordStore store = null;
			RecordEnumeration e = null;
			int existingId = -1;
			int newId = 0;
			
			// Each setting is stored as a four-byte big-endian int.
			byte[] storingArray = Codec.toBytes(value);
			try {
				// Opens without creating, so the store must already exist.
				store = RecordStore.openRecordStore(storeName, false);
				e = store.enumerateRecords(null, null, false);
				System.out.println("Records in currently set recordstore: " + e.numRecords());
			
				if (recordIds[settingIndex] == -1) {
					if (e.hasNextElement()) { existingId = e.previousRecordId(); } else { existingId = -1; }
					newId = store.addRecord(storingArray, 0, storingArray.length);
					
					if (existingId != -1 && existingId > newId) {
						byte[] existingRecord = store.getRecord(existingId);
						store.setRecord(newId, existingRecord, 0, existingRecord.length);
						store.setRecord(existingId, storingArray, 0, storingArray.length);
					}
					
					System.out.println("Id of the setting: " + newId);
					
					recordIds[settingIndex] = newId;
					
				} else {
					//запись на сее место
					int id = recordIds[settingIndex];
					store.setRecord(id, storingArray, 0, storingArray.length);
					
					System.out.println("Id of the setting: " + id);
				}
			
				// After any write the store is no longer empty, so later reads go to the store.
				allEmpty = false;
				System.out.println("Occupied size: " + store.getSize());
				
				} catch (RecordStoreException e1) { e1.printStackTrace(); } finally {
				if (e != null) {
					e.destroy();
					}
				if (store != null) {
					try { store.closeRecordStore(); }
					catch (RecordStoreNotOpenException e2) { e2.printStackTrace(); }
					catch (RecordStoreException e3) { e3.printStackTrace(); }
				}
		}
		}
		
		public final void writeFlags(int settingIndex, boolean[] flags) {
			
			int convertedFlags = Codec.toBitmask(flags);
			
			writeSetting(settingIndex, convertedFlags);
		}
		
		private void loadIndex() {
			//загрузить индекс настроек из RecordStore
			
			RecordStore store = null;
			RecordEnumeration e = null;
			
			try {
				// Opens without creating. The MIDlet creates the store before this runs.
				store = RecordStore.openRecordStore(storeName, false);
				e = store.enumerateRecords(null, null, false);
				System.out.println("Records in current recordstore: " + e.numRecords());
				System.out.println("Occupied size: " + store.getSize());
				
				recordCount = e.numRecords();
				
				recordIds = new int[slotCount];
				//если в хранилище хоть что-то существует, прочитать id записей и отсортировать их
				if (recordCount != 0) {
					// Takes the first slotCount IDs from the enumeration and sorts them, so slot i
					// maps to the i-th smallest ID. RMS hands out increasing IDs, so this matches
					// only if slots were first written in index order, as volume (0) and then
					// flags (1) are. Slots past the stored records sort last and stay unwritten (-1).
					for (int i=0; i < slotCount; i++) {
						//получить следующий элемент, положить в соответствующую ячейку
						recordIds[i] = e.hasNextElement() ? e.nextRecordId() : Integer.MAX_VALUE;
					}
					sortIds(recordIds);
					for (int i=recordCount; i < slotCount; i++) recordIds[i] = -1;
				} else {
					//если первый запуск, заполнить массив дефолтными значениями
					for (int i=0; i < slotCount; i++) {
						recordIds[i] = -1; allEmpty = true;
					}
				}
				
			} catch (RecordStoreException e1) { e1.printStackTrace(); } finally {
				if (e != null) {
					e.destroy();
					}
				if (store != null) {
					try { store.closeRecordStore(); }
					catch (RecordStoreNotOpenException e2) { e2.printStackTrace(); }
					catch (RecordStoreException e3) { e3.printStackTrace(); }
				}
		}
		}
		
		/**
		 * Bidirectional bubble sort, ascending and in place. It stops after a pass with no swap:
		 * {7, 3, 5} becomes {3, 5, 7}.
		 */
		private static int[] sortIds(int [] array) {	
	        
			int index;
	        int flip;
	        int i;
	        int j;
	                
	        i=-1;
	        j=array.length;
	            
	        while(i<j)
	          {   
	            flip=1;
	            for(i++,j--,index=i;index<j;index++)                
	              if(array[index]>array[index+1])
	                {                 
	                  flip=array[index];                  
	                  array[index]=array[index+1];
	                  array[index+1]=flip;
	                  flip=0;                  
	                }
	    
	            if(flip==1)break;            
	            flip=1;
	            
	            for(index=j-1;index>=i;index--)
	              if(array[index]>array[index+1])
	                {                 
	                  flip=array[index];                  
	                  array[index]=array[index+1];
	                  array[index+1]=flip;
	                  flip=0;                  
	                }    
	            if(flip==1)break;                        
	          }                    
	        
	        return array;	        
	}
}
