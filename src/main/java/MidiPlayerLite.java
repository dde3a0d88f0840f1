import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MidiPlayerLite extends MIDlet {
	
	private Display display = Display.getDisplay(this);
	
	private TrackListScreen menu;
	
	public SettingsStore settings;
	
	public int trackCount; 
	public String [] trackNames; 
	public String [] trackFiles;
	public int volume;
	public boolean [] selectedFlags;
	
		public MidiPlayerLite() {
			
			// Order matters: the TrackListScreen constructor reads trackNames, volume,
			// selectedFlags and settings from this object, so tracks and settings must load first.
			loadTracks();
			
			loadSettings();
			
			//создаем основной экран
			menu = new TrackListScreen(display, this, trackNames, trackFiles);
			
		}

		//сразу выставить меню как текущее
		public void startApp() {
			
			display.setCurrent(menu);
		}

		
		//пауза не нужна
		public void pauseApp() {
			

		}
		
		//выход из приложения
		public void destroyApp(boolean unconditional) {
			
			// player stays null until the first track has been played.
			if (menu.player != null)
				menu.player.close();
			
			notifyDestroyed();
		}
		
		private void loadTracks() {
			// считываем данные из файла descriptor.txt
			try {
				trackNames = DescriptorReader.readDescriptor(getClass().getResourceAsStream("descriptor.txt"));
			} catch (ConnectionNotFoundException e) { System.out.println("Descriptor file not found"); }
			
			// создаем массив, содержащий имена файлов треков
			trackCount = trackNames.length;
			trackFiles = new String[trackCount];
			for (int i=0; i < trackCount; i++) {
				// File names count from 1, so the third descriptor name maps to track3.mid.
				trackFiles[i] = "track"+(i+1)+".mid";
			}
		}
		
		private void loadSettings() {
			//получить настройки громкости и выбранных треков из хранилища
			try {
				// This creates the store if it is absent. SettingsStore opens it without creating,
				// so this call must come before that constructor.
				RecordStore.openRecordStore("Settings", true).closeRecordStore();
				settings = new SettingsStore("Settings", 2);
				
				volume = settings.readSetting(0); // значение громкости хранится в /0/
				selectedFlags = settings.readFlags(1); // значение флагов треков хранится в /1/
				
			} catch (RecordStoreException e) { e.printStackTrace(); }
		}
		
	}
