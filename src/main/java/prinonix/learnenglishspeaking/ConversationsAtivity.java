/*
 * Shows one thread's conversations, chosen by the two category ids in the launching intent. It
 * displays the selected conversation's HTML text and plays its audio, either from a local mp3 in
 * the LES folder on external storage or streamed from the conversation's URL. current_index is the
 * shared cursor: the spinner, the prev/next buttons and auto-next on completion all move it, set
 * the text and call playSong. playSong resets the single MediaPlayer and prepares it
 * asynchronously, so onPrepared starts playback and a 100 ms timer that refreshes the labels and
 * seek bar. Menu items toggle the favorite flag in MyDatabase and download or delete all of the
 * thread's audio through DownloaderTask, while onResume applies the saved preferences and
 * onDestroy clears pending handler work before releasing the player.
 */
package prinonix.learnenglishspeaking;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;

import prinonix.helper.ConnectionDetector;
import prinonix.learnenglishspeaking.adapter.SpinnerAdapter;
import prinonix.learnenglishspeaking.data.MyDatabase;
import prinonix.learnenglishspeaking.download.FileDownload;
import prinonix.learnenglishspeaking.model.Conversation;

/**
 * The activity is itself the seek-bar, completion, buffering and prepared listener, so every
 * callback below acts on the one player held in mp.
 */
public class ConversationsAtivity extends ActionBarActivity implements SeekBar.OnSeekBarChangeListener, MediaPlayer.OnCompletionListener,MediaPlayer.OnBufferingUpdateListener,MediaPlayer.OnPreparedListener{

	/**
	 * Read from the intent extras; together they select the thread and its conversations in
	 * MyDatabase and key the favorite flag.
	 */
	Integer Category1ID,Category2ID;
	public String title;
	private MyDatabase db;
	private Utilities utils;
	/**
	 * True only when every conversation's mp3 existed during onCreate; onCreateOptionsMenu uses it
	 * for the download item's initial check state.
	 */
	Boolean dowloaded;
	/**
	 * Fully qualified because the simple name Thread would resolve to java.lang.Thread.
	 */
	private prinonix.learnenglishspeaking.model.Thread thread;
	private Spinner SpinnerConversation;
	private ArrayList<Conversation> listConversation = new ArrayList<Conversation>();
	private Menu menu;
    private MediaPlayer mp;
    private SeekBar songProgressBar;
    private TextView songCurrentDurationLabel;
    private TextView songTotalDurationLabel;
    private SpinnerAdapter adapter;
    /**
     * Created on the UI thread, so the delayed auto-play runnable and mUpdateTimeTask both run
     * there and may touch views directly.
     */
    private Handler mHandler = new Handler();
	AdView adView;
	public ConnectionDetector cd;
	NumberProgressBar progressbar;
    private ImageView btn_pause_play;
    private ImageView btn_next;
    private ImageView btn_prev;
    private TextView txt_content;
    private int seekForwardTime = 5000; // 5000 milliseconds
    private int seekBackwardTime = 5000; // 5000 milliseconds
    private int currentSongIndex = 0;
    /**
     * Only onPause sets 2, so onResume restarts audio that the activity paused itself, never audio
     * the user paused with the button.
     */
    private int state=0;//0 : none, 1: played, 2: paused
    private ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
    /**
     * Index into listConversation of the conversation shown and loaded into the player; it is
     * unboxed when compared with the spinner position.
     */
    private Integer current_index=0;
    /**
     * Holds the download tasks that have not finished; each task removes itself in onPostExecute,
     * and the list size drives the toast that task shows.
     */
    public ArrayList<DownloaderTask> DownloadList = new ArrayList<DownloaderTask>();
    private static final int RESULT_SETTINGS = 1;
    private boolean pref_auto_play = true;
    private boolean pref_auto_next = false;
    private String pref_text_size = "15sp";
    /**
     * Stays true until the first onPrepared, so play_or_pause knows the player has never been
     * given a source while auto-play is off.
     */
    private boolean is_first = true;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The intent must carry category1, category2 and title; getInt falls back to 0 for a
		// missing key.
		Bundle args = getIntent().getExtras();
		Category1ID = args.getInt("category1");
		Category2ID = args.getInt("category2");
		title= args.getString("title");
		setContentView(R.layout.activity_conversations_ativity);
		btn_pause_play=(ImageView)findViewById(R.id.play_or_pause);
		btn_next=(ImageView)findViewById(R.id.play_next);
		btn_prev=(ImageView)findViewById(R.id.play_pre);
		cd= new ConnectionDetector(getApplicationContext());
		progressbar=(NumberProgressBar)findViewById(R.id.progessbar);
		SpinnerConversation=(Spinner)findViewById(R.id.spinner);
		
		songProgressBar = (SeekBar)findViewById(R.id.seek_bar_progress);
		songCurrentDurationLabel = (TextView)findViewById(R.id.txt_current_time);
	    songTotalDurationLabel = (TextView)findViewById(R.id.txt_total_time);
	    txt_content=(TextView)findViewById(R.id.txtcontent);
	    db = new MyDatabase(this);

		thread=db.getThread(Category1ID,Category2ID);
		listConversation=db.getListConversation(Category1ID,Category2ID);
		// Each file name is the thread name, " - " and the conversation id, so a conversation with
		// id 3 is looked up as "<thread name> - 3.mp3" under LES.
		dowloaded=true;
		for(int j=0;j<listConversation.size();j++)
		{
			if(checkDownloaded(thread.getName()+" - "+listConversation.get(j).getId().toString())==false)
				dowloaded=false;
		}
		
		// listConversation must not be empty here; the text of item 0 matches the starting
		// current_index of 0.
		txt_content.setText(Html.fromHtml(listConversation.get(0).getContent()));
		adapter=new SpinnerAdapter(this, R.layout.custom_spinner_row, listConversation);
		// The spinner is hidden for a single conversation but still gets the adapter, so spinner
		// positions keep matching list indexes.
		if(listConversation.size()<=1){
			SpinnerConversation.setVisibility(View.GONE);
		}
		SpinnerConversation.setAdapter(adapter);
		// Runs on any selection change, including the first layout and those made through
		// setSelection by the prev/next buttons and auto-next, which have already moved
		// current_index and played; only a conversation the user picks is played here.
		SpinnerConversation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
					int position, long id) {
				if(position==current_index) return;
				current_index=position;
				txt_content.setText(Html.fromHtml(listConversation.get(current_index).getContent()));
				playSong(current_index);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
				
			}
			
		});
		songProgressBar.setOnSeekBarChangeListener(this);
		// One player is reused for every conversation; playSong resets it instead of creating a
		// new one.
		mp = new MediaPlayer();
		utils = new Utilities();
		// A partial wake lock keeps the CPU running during playback after the screen turns off.
		mp.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mp.setOnBufferingUpdateListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnPreparedListener(this);
		Runnable r = new Runnable() {
		    public void run() {
		    	if(pref_auto_play) playSong(current_index);
		   }
		};

		// The 100 ms delay normally lets onResume load pref_auto_play first, so the saved
		// preference rather than the field default decides whether playback starts.
		mHandler.postDelayed(r, 100);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so the tint is applied only on KitKat
		// and later.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
        setTranslucentStatus(true);
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.statusbar_bg);
		}
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(title);
		/*
		 * Listeners
		 * */
		btn_pause_play.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	play_or_pause();
            }
        });
		btn_prev.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// current_index>0 already implies at least two conversations, so the size test
				// never changes the outcome.
				if (current_index>0 && listConversation.size()>1) {
					current_index--;
					txt_content.setText(Html.fromHtml(listConversation.get(current_index).getContent()));
	                // setSelection fires onItemSelected, but current_index already equals the
	                // position, so that listener returns without playing a second time.
	                SpinnerConversation.setSelection(current_index, true);
	                playSong(current_index);
				}
			}
		});
		btn_next.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// At the last conversation, for example index 3 of 4, nothing happens.
				if (current_index<listConversation.size()-1) {
					current_index++;
					txt_content.setText(Html.fromHtml(listConversation.get(current_index).getContent()));
	                SpinnerConversation.setSelection(current_index, true);
	                playSong(current_index);
				}
			}
		});
		// On releases older than Honeycomb adView is never looked up and stays null.
		if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
		adView = (AdView)findViewById(R.id.adView);
		// Requests from the emulator and from the listed test device receive test ads.
		AdRequest adRequest = new AdRequest.Builder()
		.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
		.addTestDevice("TEST_DEVICE_ID")
		.build();
		adView.loadAd(adRequest);
		}
		
	}
	/**
	 * status picks the icon; the OK button has an empty listener, so tapping it only closes the
	 * dialog.
	 */
	public void showAlertDialog(Context context, String title, String message, Boolean status) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setIcon((status) ? R.drawable.ic_about : R.drawable.ic_new);
        alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialog.show();
    }
	/**
	 * Margins are in pixels and are applied only when the view's layout params support margins;
	 * otherwise the view is unchanged.
	 */
	public static void setMargins (View v, int l, int t, int r, int b) {
	    if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
	        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
	        p.setMargins(l, t, r, b);
	        v.requestLayout();
	    }
	}
	/**
	 * Sets or clears only the translucent-status bit, leaving every other window flag as it was.
	 */
	@TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	/**
	 * With auto-play off the player has no source until the first tap, so that tap goes through
	 * playSong; later taps only start or pause the prepared player.
	 */
	public void play_or_pause(){
		if(pref_auto_play==false && is_first==true){
			playSong(current_index);
		}
		else
			if(mp.isPlaying() == false) {
				// After completion the player is still prepared, so start plays the same
				// conversation again from the beginning.
				mp.start();
				state=1;
				updateProgressBar();
				btn_pause_play.setImageResource(R.drawable.btn_playing_pause);
			} else {
				// Pausing here leaves state at 1, so onResume will not restart this audio.
				mp.pause();
				btn_pause_play.setImageResource(R.drawable.btn_playing_play);
			}
	}
	/**
	 * The player is reset to its idle state before every new source, and the timer is stopped so
	 * it does not read a player without a prepared source.
	 */
	public void playSong(int songIndex){
        mHandler.removeCallbacks(mUpdateTimeTask);
        mp.reset();
        try {
        	// The name is the intent title, " - " and the conversation id, looked up as an mp3
        	// under LES.
        	String filename=title+" - "+listConversation.get(songIndex).getId().toString();
        	if(checkDownloaded(filename)){
            	String file_path = Environment.getExternalStorageDirectory().toString()+"/LES/"+filename+".mp3";
            	mp.setDataSource(file_path);
            	btn_pause_play.setImageResource(R.drawable.btn_playing_pause);
        	}
        	else{
        		// With no local file and no connection the player is left idle and the alert
        		// explains why.
        		if(cd.isConnectingToInternet() == false){
        			showAlertDialog(ConversationsAtivity.this, getString(R.string.internet_disconnect_title),
                            getString(R.string.internet_disconnect_description), false);
        			return;
        		}
        		else{
        			mp.setDataSource(listConversation.get(songIndex).getAudioUrl());
        			btn_pause_play.setImageResource(R.drawable.btn_playing_pause);
        		}
        	}
            // The stream type must be set before preparing for it to take effect.
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A stream may take long to buffer, so it is prepared off the UI thread and started
            // in onPrepared. A source that fails is never started.
            mp.prepareAsync();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }
	/**
	 * Playback starts here rather than in playSong, and only after the source has been prepared.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
        // Right after preparing the player is not playing, so the start branch is the one
        // normally taken.
        if(!mp.isPlaying()){
            mp.start();
            // From now on play_or_pause toggles the prepared player instead of loading a source.
            is_first=false;
            state=1;
                // Updating progress bar
            songProgressBar.setProgress(0);
            // The seek bar works as a 0 to 100 percentage; Utilities converts between that and
            // milliseconds.
            songProgressBar.setMax(100);
            updateProgressBar();
        }
        else
        {
            mp.pause();
        }
    }
	/**
	 * Only the finished .mp3 counts, so a .temp file left by a download that stopped midway is
	 * ignored.
	 */
	public boolean checkDownloaded(String filename) {
        String file_path = Environment.getExternalStorageDirectory().toString()+"/LES/"+filename+".mp3";
        File file = new File(file_path);
        return file.exists();
    }
	 public void updateProgressBar() {
	         // Schedules the first tick only; the task then reposts itself every 100 ms until its
	         // callbacks are removed.
	         mHandler.postDelayed(mUpdateTimeTask, 100);        
	     }
    private Runnable mUpdateTimeTask = new Runnable() {
           public void run() {
           // Both values are in milliseconds, and the seek bar receives the percentage computed
           // from them.
           long totalDuration = mp.getDuration();
           long currentDuration = mp.getCurrentPosition();

             // Updating time labels and progress bar
             songTotalDurationLabel.setText("" + utils.milliSecondsToTimer(totalDuration));
             songCurrentDurationLabel.setText("" + utils.milliSecondsToTimer(currentDuration));
             int progress = utils.getProgressPercentage(currentDuration, totalDuration);
             songProgressBar.setProgress(progress);
             // The task keeps rescheduling itself after completion too, until playSong, a seek
             // drag, the home button or onDestroy removes it.
             mHandler.postDelayed(this, 100);
         }
      };
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item 0 is taken as favorite and item 1 as download, so their order in the menu resource
		// must match.
		getMenuInflater().inflate(R.menu.conversations_ativity, menu);
		this.menu=menu;
		// Without a thread both items keep their state from the menu resource.
		if(thread!=null){
			if(thread.getFavorite()==true){
				menu.getItem(0).setChecked(true);
	    		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_favorite_active));
			}
			else {
				menu.getItem(0).setChecked(false);
	    		menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_favorite_normal));
			}
			if(dowloaded==true){
				menu.getItem(1).setChecked(true);
	    		menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_download_active));
			}
			else{
				menu.getItem(1).setChecked(false);
	    		menu.getItem(1).setIcon(getResources().getDrawable(R.drawable.ic_download_normal));
			}
		}
		return true;
	}
	public void setFavorite(Boolean favorite){
	    if(favorite==true) db.setFavorite(Category1ID, Category2ID);
	    else 
	    	db.removeFavorite(Category1ID, Category2ID);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The timer is removed before finishing so it does not keep posting while the activity
			// closes.
			mHandler.removeCallbacks(mUpdateTimeTask);
			finish();
			break;
		case R.id.menu_favorite:
			// The item's check state is the old value; the database is written with its opposite
			// before the item is flipped.
			setFavorite(!item.isChecked());
    		item.setChecked(!item.isChecked());
    		item.setIcon(item.isChecked()?R.drawable.ic_favorite_active:R.drawable.ic_favorite_normal);
			break;
		case R.id.menu_download:
				// A checked item means the files are present, so passing its opposite deletes
				// them; an unchecked item starts the downloads.
				setDownload(!item.isChecked());
				// Offline, a download only shows the alert, so the item stays unchecked.
				if(item.isChecked() || cd.isConnectingToInternet()){
	    		item.setChecked(!item.isChecked());
	    		item.setIcon(item.isChecked()?R.drawable.ic_download_active:R.drawable.ic_download_normal);
				}
			break;
	    case R.id.action_settings:
	    	// Changed settings take effect in onResume when this activity returns to the front.
	    	Intent i = new Intent(this, UserSettingActivity.class);
            startActivityForResult(i, RESULT_SETTINGS);
	        break;

	    default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		// State 0 stops onResume from restarting a conversation that has already finished.
		state=0;
		btn_pause_play.setImageResource(R.drawable.btn_playing_play);
		// Auto-next stops at the last conversation, for example index 3 of 4.
		if (pref_auto_next==true && current_index<listConversation.size()-1) {
			
			current_index++;
			txt_content.setText(Html.fromHtml(listConversation.get(current_index).getContent()));
            SpinnerConversation.setSelection(current_index, true);
            playSong(current_index);
		}
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	         // Only drags by the user seek; progress set by the timer does not call seekTo.
	         if(fromUser) {
	             int seekPos = seekBar.getProgress();
	             mp.seekTo(utils.progressToTimer(seekPos, mp.getDuration()));
	         }
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
		// Stopping the timer during a drag keeps it from moving the thumb away from the user's
		// finger.
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// On release the player seeks to the thumb's final percentage and the timer is started
		// again.
		mHandler.removeCallbacks(mUpdateTimeTask);
	     int totalDuration = mp.getDuration();
	     int currentPosition = utils.progressToTimer(seekBar.getProgress(), totalDuration);
	     mp.seekTo(currentPosition);
	     updateProgressBar();
	}
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
	}
	/**
	 * Downloading queues one task for each conversation whose mp3 is missing, and all tasks share
	 * one progress bar; deleting removes every conversation's mp3 and reports the count.
	 */
	public void setDownload(boolean download){
	    if(download==true)
	    {
			if(cd.isConnectingToInternet()) {
				for(int i=0;i<listConversation.size();i++){
					if(checkDownloaded(thread.getName()+" - "+listConversation.get(i).getId().toString())==false){
						FileDownload filedownloader=new FileDownload();
						filedownloader.setFilename(thread.getName()+" - "+listConversation.get(i).getId().toString());
						filedownloader.setUrl(listConversation.get(i).getAudioUrl());
						// onPostExecute compares this id across the two most recently queued
						// tasks.
						filedownloader.setThreadid(thread.getCategory2());
						filedownloader.setProgressBar(progressbar);
						DownloaderTask dowloader = new DownloaderTask();
						dowloader.setFiledownload(filedownloader);
						// On API 11 and later execute runs tasks one after another on one
						// background thread.
						dowloader.execute();
						DownloadList.add(dowloader);
					}
				}
				
			}
			else showAlertDialog(ConversationsAtivity.this, getString(R.string.internet_disconnect_title),
                    getString(R.string.internet_disconnect_description), false);
		}
		else{
			// The flag is true whenever the list has items, and the toast reports the list size
			// rather than how many files existed.
			Boolean delete_check=false;
			for(int i=0;i<listConversation.size();i++){
				setDeleteFile(thread.getName()+" - "+listConversation.get(i).getId().toString());
				delete_check=true;
			}
			if(delete_check){
				String delete_file_success=getResources().getString(R.string.delete_file_success);
				Toast.makeText(getApplicationContext(), String.format(delete_file_success, String.valueOf(listConversation.size())), Toast.LENGTH_SHORT).show();
			}
		}
    }


    /**
     * Only the .mp3 is removed; the result of delete is not checked.
     */
    public void setDeleteFile(String filename) {
        String file_path = Environment.getExternalStorageDirectory().toString()+"/LES/"+filename+".mp3";
        File file = new File(file_path);
        if(file.exists()) file.delete();
    }
    /**
     * A non-static inner class, so it reaches DownloadList and the activity's resources; its
     * FileDownload must be set before execute, since the execute arguments are ignored.
     */
    class DownloaderTask extends AsyncTask<FileDownload, String, String> {
     
        public FileDownload downloader = new FileDownload();
        public String filetemp=null , filedone=null;

        public FileDownload getFiledownload() {
			return downloader;
		}

		public void setFiledownload(FileDownload file) {
			this.downloader = file;
		}

		@Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work and shows the shared bar.
            downloader.getProgressBar().setVisibility(View.VISIBLE);
        }
        @Override
        protected String doInBackground(FileDownload... filedownload) {
            int count;
            try {
            	// One connection supplies the content length, and openStream opens a second one
            	// for the bytes.
            	URL url = new URL(downloader.getUrl());
            	URLConnection conection = url.openConnection();
                conection.connect();
                // this will be useful so that you can show a tipical 0-100% progress bar
                int lenghtOfFile = conection.getContentLength();
                // getContentLength returns -1 when the server does not report a length.
                downloader.setLengtotal(lenghtOfFile);
                // download the file 
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                // Output stream to write file
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// The LES folder is created only while external storage is mounted.
					File f = new File(Environment.getExternalStorageDirectory(), "LES");
					if (f.exists() == false) {
						f.mkdirs();
					}
					
    			}
                // Writing to .temp first means checkDownloaded never sees a partial file as a
                // finished mp3.
                filetemp=Environment.getExternalStorageDirectory().toString()+"/LES/"+ downloader.getFilename()+".temp";
                filedone=Environment.getExternalStorageDirectory().toString()+"/LES/"+ downloader.getFilename()+".mp3";
                OutputStream output = new FileOutputStream(filetemp);
     
                byte data[] = new byte[1024];
     
                long total = 0;
     
                while ((count = input.read(data)) != -1) {
                    // The percent uses long math, for example 256000 of 1024000 bytes gives 25; it
                    // travels as a string and is parsed back in onProgressUpdate.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress(""+(int)((total*100)/lenghtOfFile));
                    downloader.setLengdownload(total);
                    // writing data to file
                    output.write(data, 0, count);
                }
     
                // flushing output
                output.flush();
     
                // closing streams
                output.close();
                input.close();
     
            } catch (Exception e) {
                // The exception is logged under the tag "Error: ".
                Log.e("Error: ", e.getMessage());
                // A download cut short is not renamed to .mp3.
                filetemp=null;
            }
     
            // The result is unused; onPostExecute reads filetemp and filedone instead.
            return null;
        }
        /**
         * Runs on the UI thread, so the bar can be updated directly.
         */
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
        	downloader.setPercent(Integer.parseInt(progress[0]));
        	downloader.getProgressBar().setProgress(Integer.parseInt(progress[0]));
			
        }
        @Override
        protected void onPostExecute(String file_url) {
        	// filetemp is null when the download failed, and then no rename is tried.
        	if(filetemp!=null && filedone!=null){
        		File file=new File(filetemp);
        		File file2=new File(filedone);
        		// The rename result is not checked.
        		file.renameTo(file2);
        	}
        	// This task is still in the list here, so a size of 1 means no other download is
        	// waiting: the bar is hidden and the finished toast is shown.
        	if(DownloadList.size()==1){
        		downloader.getProgressBar().setVisibility(View.INVISIBLE);
        		String download_finished=getResources().getString(R.string.download_finished);
        		Toast.makeText(getApplicationContext(), download_finished, Toast.LENGTH_SHORT).show();
        	}
        	else if(DownloadList.get(DownloadList.size()-1).downloader.getThreadid()!=DownloadList.get(DownloadList.size()-2).downloader.getThreadid()){
        		downloader.getProgressBar().setVisibility(View.INVISIBLE);
        		String download_remaining=getResources().getString(R.string.download_remaining);
        		Toast.makeText(getApplicationContext(), String.format(download_remaining, String.valueOf(DownloadList.size()-1)), Toast.LENGTH_SHORT).show();
        	}
        	else{
        		String download_remaining=getResources().getString(R.string.download_remaining);
        		Toast.makeText(getApplicationContext(), String.format(download_remaining, String.valueOf(DownloadList.size()-1)), Toast.LENGTH_SHORT).show();
        	}
        	// The bar is reset for the next task, and removing this task makes the next count one
        	// smaller.
        	downloader.getProgressBar().setProgress(0);
        	DownloadList.remove(this);
        }
    }
    @Override
   	protected void onPause() {
    	super.onPause();
    	// Marks an automatic pause so onResume can tell it apart from one the user made.
    	if (mp.isPlaying()){
    		state=2;
    		mp.pause();
    	}
   		
   	}
    @Override
    protected void onResume() {
    	super.onResume();
    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    	pref_auto_play=sharedPrefs.getBoolean("prefAutoPlay", true);
    	pref_auto_next=sharedPrefs.getBoolean("prefAutoNext", false);
        // The size is stored as a string from "1" to "5", default "3"; other numbers leave the
        // size as it is, and text that is not a number throws NumberFormatException.
        pref_text_size=sharedPrefs.getString("prefTextSizeConversation", "3");
        switch(Integer.parseInt(pref_text_size)){
	    case 1:
	    	// getDimension returns pixels, so the size is applied in pixel units.
	    	txt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_1));
	    	break;
	    case 2:
	    	txt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_2));
	    	break;
	    case 3:
	    	txt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_3));
	    	break;
	    case 4:
	    	txt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_4));
	    	break;
	    case 5:
	    	txt_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_5));
	    	break;
    	}
   		// Resumes only audio that onPause stopped.
   		if (!mp.isPlaying() && state==2){
   			mp.start();
   			state=1;
   			updateProgressBar();
   		}
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops the pending auto-play and timer updates, which would touch the released player.
        mHandler.removeCallbacksAndMessages(null);
        // stop is called only while playing; after release the player must not be used again.
        if (mp.isPlaying()) {
            mp.stop();
        }
        mp.release();
    }
    /**
     * Looks up the system status_bar_height dimension, giving 0 if it is missing, and divides by
     * density, so 75 px at density 3.0 returns 25.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        // result contains the unscaled status bar height in pixels
        float scale = getResources().getDisplayMetrics().density;
        result = (int) (result / scale); // here we convert physical pixels to device independent pixels
        return result;
    }

}
