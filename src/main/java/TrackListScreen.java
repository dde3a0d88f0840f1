import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Main list of the selected tracks. It also owns the settings form, the track chooser and the
 * single Player, and keeps volume in slot 0 and selection flags in slot 1 of owner.settings.
 */
public final class TrackListScreen extends List implements CommandListener, PlayerListener, ItemStateListener {
			
		//родительский класс MIDlet
		private MidiPlayerLite owner;
		
		//список команд
		private Command okCommand = new Command("OK", Command.OK, 1);
		private Command cancelCommand = new Command("Отмена", Command.CANCEL, 2);
		private Command backCommand = new Command("Назад", Command.BACK, 3);
		private Command playCommand = new Command("Воспр.", Command.ITEM, 1);
		private Command stopCommand = new Command("Стоп", Command.ITEM, 1);
		private Command exitCommand = new Command("Выйти", Command.EXIT, 6);
		private Command volumeCommand = new Command("Громкость", Command.SCREEN, 5);
		private Command collapseCommand = new Command("Свернуть", Command.SCREEN, 4);
		private Command selectTracksCommand = new Command("Выбрать треки", Command.SCREEN, 4);
		private Command nextCommand = new Command(">>", Command.ITEM, 2);
		private Command previousCommand = new Command("<<", Command.ITEM, 3);
		
		//другие экраны
		private Form settingsForm = new Form("Настройки");
		private List trackChooser;
		private Gauge volumeGauge;
		
		//переменные настроек
		private int volumeLevel;
		//переменная данных об треках
		private int currentTrack = -10;
		private String [] trackNames, trackFiles;
		
		//объекты воспроизведения
		public Player player;
		private VolumeControl volumeControl;
		
		//переменная экрана
		private Display display;
		
		
		public TrackListScreen (Display display, MidiPlayerLite owner, String[] trackNames, String[] trackFiles) {
				
				super("Список треков", List.IMPLICIT);
				
				this.owner = owner;
				this.display = display;
				this.trackNames = trackNames;
				this.trackFiles = trackFiles;
				
				if (owner.volume != -1) {
					volumeLevel = owner.volume;
				} else {
					
					// A stored volume of -1 means nothing has been saved. The default is written
					// at once, so slot 0 gets its record before applySelection writes slot 1.
					volumeLevel = 80;
					//сохранить значение громкости в хранилище
					owner.settings.writeSetting(0, volumeLevel);
				}
				
				//инициализация полей настроечной формы
				volumeGauge = new Gauge("Громкость", true, 10, volumeLevel);
				settingsForm.append(volumeGauge);
				settingsForm.setItemStateListener(this);
				settingsForm.addCommand(okCommand);
				settingsForm.addCommand(cancelCommand);
				
				//список выбора треков - multiple список с выставленным по дефолту выбором всех значений или выбором значений, установленных в хранилище
				trackChooser = new List("Выбор треков", List.MULTIPLE, this.trackNames, null);
				// readFlags returns the shared EMPTY_FLAGS when nothing is stored, so an identity
				// check tells the two cases apart. Stored flags need one entry per track name.
				if (owner.selectedFlags != SettingsStore.EMPTY_FLAGS) {trackChooser.setSelectedFlags(owner.selectedFlags);} else {
					for (int i=trackNames.length-1; i >= 0; i--)
						trackChooser.setSelectedIndex(i, true);
				}
				trackChooser.addCommand(okCommand);
				trackChooser.addCommand(cancelCommand);
				// Saves the selection and fills this list with the selected names only, so row
				// indices here can differ from indices in trackNames.
				applySelection();
						
				//инициализация команд основного списка
				this.addCommand(exitCommand);
				this.addCommand(collapseCommand);
				this.addCommand(volumeCommand);
				this.addCommand(previousCommand);
				this.addCommand(nextCommand);
				this.addCommand(selectTracksCommand);
				//установить по дефолту команду playCommand для элемента
				this.setSelectCommand(playCommand);
				
				//инициализация обработчиков команд
				this.setCommandListener(this);
				settingsForm.setCommandListener(this);
				trackChooser.setCommandListener(this);
		}

		private void playNext() {
			
			// Does nothing until a row's track is loaded. After the last row, playback ends and
			// the play command comes back.
			if (currentTrack < 0) return;
			player.close();
			if (currentTrack < this.size() - 1) {
				currentTrack++;
				this.setSelectedIndex(currentTrack, true);
	 			playTrack(currentTrack);
			} else {
				// the player is already closed; closing it again is ignored
				closePlayer();
			}
		}
		
		private void playPrevious() {
			
			if (currentTrack < 0) return;
			player.close();
			// Row 0 has no previous track, so playback ends instead.
			if (currentTrack != 0) {
				currentTrack--;
				this.setSelectedIndex(currentTrack, true);
	 			playTrack(currentTrack);
			} else {
				// the player is already closed; closing it again is ignored
				closePlayer();
			}
		}
		
		
		//обработчик команды	
		public final void commandAction(Command command, Displayable screen) {
			
			/* Command handler for the main List form */
			
			if (screen == this) {
				
				//в главном списке
				if (command == exitCommand) {
					
					owner.destroyApp(false);
				
				} else if (command == volumeCommand) {
					
					//выставить значение громкости для формы настроек
					volumeGauge.setValue(volumeLevel / 10);
					display.setCurrent(settingsForm);
				
				} else if (command == collapseCommand) {
					
					// A null displayable asks the device to move the MIDlet to the background.
					display.setCurrent(null);
				
				} else if (command == selectTracksCommand) {
					
					display.setCurrent(trackChooser);
				
				} else if (command == playCommand) {
					
					// currentTrack starts at -10, which matches no row, so the first play always
					// builds a player. Choosing the row already loaded resumes it instead, unless
					// its player has been closed.
					if (currentTrack != this.getSelectedIndex() || player.getState() == Player.CLOSED) {
						
						if (player != null)
							player.close();
						currentTrack = this.getSelectedIndex();
						playTrack(currentTrack);
					
					} else
						resumePlayback();
				
				} else if (command == stopCommand) {
					
					stopPlayback();
				
				} else if (command == nextCommand) {
					
					playNext();
				
				} else if (command == previousCommand) {
					
					playPrevious();
				
				} 
				
			} else if (screen == settingsForm){
				
				/* Command handler for the settings form */
			
				if (command == okCommand) {
					
					//применить внесенные изменения в форму настроек
					volumeLevel = volumeGauge.getValue()*10;
					// volumeLevel uses the 0-100 VolumeControl scale and the gauge uses 0-10
					// steps, so step 7 becomes 70.
					if (volumeControl != null)
						volumeControl.setLevel(volumeLevel);
					
					//сохранить значение громкости в хранилище
					owner.settings.writeSetting(0, volumeLevel);
					
					//вернуть в основной список
					display.setCurrent(this);
					
				} else if (command == cancelCommand) {
					
					// drop the previewed level
					adjustVolume(0);
					//вернуть в основной список
					display.setCurrent(this);
				}
			
			} else if (screen == trackChooser) {
				
				/* Command handler for the track selection form */

				if (command == okCommand) {
					
					//применить внесенные изменения в список
					applySelection();
					
					//вернуть в основной список
					display.setCurrent(this);
					
				} else if (command == cancelCommand) {
					
					//вернуть в основной список
					display.setCurrent(this);
				}
			}
		}
		
		private void playTrack(int indexOfTrack) {
			
			try {
				
				//искать имя файла трека по названию в списке
				String trackFile = null;
				// Rows and trackNames differ once tracks are deselected, so the file is found by
				// the row's name, not by its index.
				for (int i=0; i < trackNames.length; i++) if (trackNames[i] == this.getString(indexOfTrack)) {
					trackFile = trackFiles[i];
					break;
				}
				
				//создать медиа-проигрыватель с типом, указанным в платформе
				player = Manager.createPlayer(this.getClass().getResourceAsStream(trackFile), "audio/midi");
				player.addPlayerListener(this);
				player.realize(); /* данные из файла в память */
				
				//получить опции управления громкостью трека и выставить значение
				volumeControl = (VolumeControl)player.getControl("VolumeControl");
				volumeControl.setLevel(volumeLevel);
				
				//начать воспроизведение
				player.start();
				
				//поменять в команды в главном списке в зависимости от использования в режиме воспроизведения
				this.removeCommand(selectTracksCommand);
				// Track selection is hidden while playing, because applySelection rebuilds this
				// list and would shift the row under currentTrack.
				this.removeCommand(playCommand);
				this.addCommand(stopCommand);
			
			} catch (MediaException e) { e.printStackTrace(); }
			  catch (IOException e2) { e2.printStackTrace(); }
		}
		
		private void stopPlayback() {
			
			try {
				
				// stop keeps the playback position, so playing the same row later resumes it
				// through resumePlayback.
				player.stop();
				
				//вернуть в основной список в безрежимный стат
				this.removeCommand(stopCommand);
				this.setSelectCommand(playCommand);
				this.addCommand(selectTracksCommand);
				
			} catch (MediaException e) { e.printStackTrace(); }
		}
		
		private void closePlayer() {
			
			//закрыть текущий проигрыватель
			player.close();
			
			//вернуть в основной список в безрежимный стат
			this.removeCommand(stopCommand);
			this.addCommand(selectTracksCommand);
			this.setSelectCommand(playCommand);
		}
		
		private void resumePlayback() {
			
			try{
				player.start();
				
				//переключить на стоп-команду в основном списке
				this.removeCommand(selectTracksCommand);
				this.removeCommand(playCommand);
				this.addCommand(stopCommand);
			
			} catch (MediaException e) { e.printStackTrace(); }
		}
		
		private void adjustVolume(int difference) {
			
			//увеличить или понизить значение громкости
			if (volumeControl != null)
				volumeControl.setLevel(volumeLevel+difference);
		}
		
		//переопределить обработчики событий
		public final void playerUpdate(Player player, String event, Object eventData) {
			
			// When a track ends, the next row plays. After the last row the player is closed and
			// the selection returns to row 0.
			if (event == PlayerListener.END_OF_MEDIA) {
				
				//проверить, конечный ли приостановленный трек
				//если да - автоматически закрыть плеер и вернуть в исходное состояние в списке
				if (currentTrack != this.size()-1) {
					playNext();
				} else {
					closePlayer();
					this.setSelectedIndex(0, true);
				}
			}
		}
		
		/**
		 * Moving the gauge only previews the level on the playing track. volumeLevel and the store
		 * change only on OK.
		 */
		public final void itemStateChanged(Item item) {
			
			//изменить громкость
			if (item == volumeGauge)
				if (volumeGauge.getValue()*10 != volumeLevel)
					adjustVolume(volumeGauge.getValue()*10 - volumeLevel);
		}
		
		private void applySelection() {
			
			//получить флаги активации, записать в хранилище
			boolean[] flags = new boolean[trackChooser.size()];
			// One flag per chooser entry, written to slot 1 as a bitmask.
			trackChooser.getSelectedFlags(flags);
			owner.settings.writeFlags(1, flags);
			
			//вывести основной список значений
			if (this.size() != 0)
				this.deleteAll();
			for (int i=0; i < trackNames.length; i++) {
				if (trackChooser.isSelected(i))
					this.append(trackNames[i], null);
			}
			// the rows are new, so none of them holds the loaded track any more
			currentTrack = -10;
			if (this.size() != 0)
				this.setSelectedIndex(0, true);
		}
	}
