/*
 * Runs a branching story scene by scene. onCreate parses a scenario string resource into numbered
 * ScenarioFrame records, and showFrame draws the current frame as a prompt or a reply in a dialog
 * box over a background that pans sideways. A touch on a text view, or the Continue button, picks
 * a choice (ktorePyt). nextAction1 records that choice in wybRef and shows its reply, and
 * nextFrame follows the frame's skoki table onward, playing music and unlocking achievements. Two
 * background threads post to a main-thread Handler: one types text every 50 ms, the other ticks a
 * 13-face clock that answers with choice 1 when it runs out. The first arcade frame hands off to
 * another activity, onResume reads its win or loss flags from SharedPreferences, and finish writes
 * the choices to a private file.
 */
package com.jalrora.badgirl.bpf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.openfeint.api.resource.Achievement;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;

public class GameActivity extends Activity implements View.OnTouchListener{
	
	/**
	 * Achievement ids handed to AddAchiv: EIDETIC_MEMORY when enough distinct scenes have been
	 * seen, each of the others from the frame-number switch in nextFrame.
	 */
	static final String BFF = "924492";
	static final String EIDETIC_MEMORY = "924542";
	static final String GOOD_VIBRATIONS = "924472";
	static final String GOTTA_GET_DOWN_ON_FRIDAY = "924512";
	static final String ICE_CREAM_YOU_SCREAM = "924482";
	static final String S3X_ON_THE_BEACH = "924522";
	static final String SELFISH = "924502";
	static final String SUMMER_LOVE = "924532";
	static final String WHICH_SEAT_CAN_I_TAKE = "924462";
	static final String leaderboardsId = "668156";
	
	private TableLayout tl;
	private ImageView obrazek;
	private ImageView ikona;
	private ImageView ikona2;
	private Button btnCont;
	private TextView text1Tv;
	private TextView text2Tv;
	private TextView text3Tv;
	private TextView text4Tv;
	private ImageView imageTime;
	private ImageView imgOdp;
	private HorizontalScrollView scrollImg;
	
	private AnimationDrawable anim;
	private AnimationDrawable animBack;
	private AnimationDrawable animExit;
	
	/**
	 * Frames are keyed by their 0-based position in the scenario string, not by numerKlatki; jumps
	 * subtract 1 from the 1-based skoki values to index it.
	 */
	private HashMap<Integer, ScenarioFrame> scenariusz;
	
	/**
	 * Choice k has its prompt text index at numerTekstu[2k-2] and its reply at numerTekstu[2k-1];
	 * for k=2 those are entries 2 and 3.
	 */
	private int ktorePyt = 1;// od 1
	/**
	 * Kind of the frame last shown: 1 for types 'd', 'c' and 'a', 2 for reference type 'r', 3 for
	 * final type 'f'. nextAction1 branches on it.
	 */
	private int typRamki;
	/**
	 * Only the first 'a' frame launches the arcade activity; after that an 'a' frame is drawn as a
	 * one-line dialog.
	 */
	private boolean bFirstArcade = true;
	
	/**
	 * All story strings, indexed by numerTekstu entries. The string "(-)" marks an empty slot, and
	 * any frame step that lands on it is skipped.
	 */
	private String[] teksty;
	/**
	 * Choice made at each frame, indexed by numerKlatki-1, or -1 when none was made. 'r' frames
	 * read it through numerRef to pick their text pair, and finish writes it to disk.
	 */
	private int[] wybRef;
	
	/**
	 * True while a frame shows its prompt, false while it shows the reply to the chosen option.
	 * Each tap either flips it to false or moves on to the next frame.
	 */
	private boolean pytOdp = true;
	private int aktFrame = 0;
	private ScenarioFrame aktScFrame = null; 
	
	/**
	 * Display size relative to a 320x480 base; for example, a 480x800 screen gives 1.5 and about
	 * 1.67.
	 */
	static float propW = 1;
	static float propH = 1;
	
	private MediaPlayer clockMp = null;
	private Thread thread = null;
	private Thread threadText;
	private Bitmap[] bmp;
	/**
	 * Horizontal scroll range of the background. The background is a square whose side is the
	 * display height, so it overhangs the width by height minus width, for example 160 pixels on a
	 * 320x480 screen.
	 */
	private int iShift;
	/**
	 * Created on the main thread, so messages from the clock and typing threads are handled there
	 * and may safely change views.
	 */
	private Handler handler;
	private boolean bSound = true;
	
	/**
	 * Volume steps, divided by 4 for MediaPlayer: the default 4 gives 1.0 and 2 gives 0.5.
	 */
	private int soundVol = 4;
	private int sfxVol = 4;
	/**
	 * Number of characters revealed so far by the typing tick; reset to 0 whenever a new text is
	 * shown.
	 */
	private int textPos = 0;
	/**
	 * Ends the typing thread's loop; set in onDestroy.
	 */
	private boolean mDoneText = false;
	private LinearLayout adLayout;
	
	/**
	 * Runs before onCreate. The 13 bitmap slots match the clock faces czas1 to czas13 that
	 * onCreate loads.
	 */
	public GameActivity() {
		scenariusz = new HashMap<Integer, ScenarioFrame>();
		
		typRamki = 1;
		
		bmp = new Bitmap[13];
		iShift = 0;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.game);
        
        adLayout = (LinearLayout)this.findViewById(R.id.adLayout);
        
        SharedPreferences prefS;
        prefS = getSharedPreferences("save", MODE_PRIVATE);
        aktFrame = prefS.getInt("frame", 0);
        aktFrame = 0;
        
        strLose2 = getString(R.string.lose2);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        		
        propW = (float)dm.widthPixels/320;
        propH = (float)dm.heightPixels/480;
        iShift = (dm.heightPixels - dm.widthPixels);
        
        tl = ((TableLayout)findViewById(R.id.dilaogTab));
        tl.setOnTouchListener(this);
        
        scrollImg = (HorizontalScrollView)findViewById(R.id.ScrollView01);
        LinearLayout ll = (LinearLayout)findViewById(R.id.LinearLayout01);
        
        // Starts the view three quarters of the way across, for example x=120 when iShift is 160.
        scrollImg.smoothScrollTo(iShift*3/4, 0);
        
        obrazek = new ImageView(this);
        obrazek.setScaleType(ImageView.ScaleType.FIT_XY);
        // The background is a square with the display height as its side, wider than the screen,
        // which is what lets smoothScrollTo pan across it.
        ll.addView(obrazek, dm.heightPixels, dm.heightPixels);
		              
        BitmapFactory.Options sBitmapOptions = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of 4 for the 13 clock bitmaps.
        sBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        
        for(int i=0;i<13;i++) {
        	// Faces czas1 to czas13 go into bmp[0] to bmp[12]. bmp[0] is shown when a countdown
        	// starts and bmp[12] when it runs out.
        	bmp[i] = BitmapFactory.decodeResource(getResources(), getId("czas"+(i+1), "drawable"), sBitmapOptions);
        }
		
        handler = new Handler() {
	        public void handleMessage(Message msg) {
	           // The clock timeout acts like tapping the first choice during a prompt, or like
	           // Continue while a reply is showing.
	           if (msg.what == 1) {
	        	   mDone = true;
	        	   
	        	   if(pytOdp) {
                	   pytOdp = false;
                	   ktorePyt = 1;
                	   nextAction1();
                   }
                   else {
                	   nextFrame();
                   }
	           }
	           else if(msg.what == 2) {
	        	   // Shows the face for the clock thread's current tick count, from 0 to 12.
	        	   imageTime.setImageBitmap(bmp[frame]);
	           }
	           else if(msg.what == 10) {
	        	   
	        	   // Message 10 is the typing tick. On single-line frames text1Tv shows the first
	        	   // textPos characters of the current text. Multi-choice questions are left as
	        	   // set in showFrame. textPos stops at 260, so at most 260 characters are ever
	        	   // revealed. At 50 ms per step that takes 13 s.
	        	   if(textPos < 260)
	        		   textPos++;
	        	   
	        	   int iloscWyb = 1;
	        	   // While bLose2 is set, strLose2 is typed instead of any frame text.
	        	   if(!bLose2) {
		        	   if(pytOdp) {
		        		   // An 'a' frame counts as one line whatever its iloscWyb.
		        		   if(aktScFrame.typKlatki != 'a')
		        			   iloscWyb = aktScFrame.iloscWyb;
		        		   		   
		        		   if(iloscWyb == 1) {
		        			   // Clamps at the text length: once textPos passes it, every later
		        			   // tick shows the full string.
		        			   if(textPos <= teksty[aktScFrame.numerTekstu[0]].length()) {
		        				   text1Tv.setText(teksty[aktScFrame.numerTekstu[0]].substring(0, textPos));
		        			   }
		        			   else {
		        				   text1Tv.setText(teksty[aktScFrame.numerTekstu[0]].substring(0, teksty[aktScFrame.numerTekstu[0]].length()));
		        			   }
		        		   
		        		   }
		        	   }
		        	   else {
		        		   // Reply phase: types the reply of the chosen option, numerTekstu[2k-1],
		        		   // which is entry 5 when ktorePyt is 3.
		        		   if(textPos <= teksty[aktScFrame.numerTekstu[ktorePyt*2-1]].length()) {
		        			   text1Tv.setText(teksty[aktScFrame.numerTekstu[ktorePyt*2-1]].substring(0, textPos));
		        		   }
		        		   else {
		        			   text1Tv.setText(teksty[aktScFrame.numerTekstu[ktorePyt*2-1]].substring(0, teksty[aktScFrame.numerTekstu[ktorePyt*2-1]].length()));
		        		   }
		        	   
		        	   }
	        	   }
	        	   else {
	        		   if(textPos <= strLose2.length()) {
	        			   text1Tv.setText(strLose2.substring(0, textPos));
	        		   }
	        		   else {
	        			   text1Tv.setText(strLose2.substring(0, strLose2.length()));
	        		   }
	        	   }
	           }

	           super.handleMessage(msg);
	        }
	     };

	     
	        
        // Settings are read here for the clock volume; onResume reads them again on every return.
        prefS = getSharedPreferences("settings", MODE_PRIVATE);
        bSound = prefS.getBoolean("sound", false);
        soundVol = prefS.getInt("soundVol", 4);
		sfxVol = prefS.getInt("sfxVol", 4);
		
		MusicPlayer.context = getApplicationContext();
		MusicPlayer.resume();
		
        // The looping clock is started and paused at once, leaving it ready for launchTimer and
        // onResume to call start.
        clockMp = MediaPlayer.create(getBaseContext(), R.raw.clock);
        clockMp.setLooping(true);
        clockMp.setVolume(((float)sfxVol)/4, ((float)sfxVol)/4);
        clockMp.start();
        clockMp.pause();
        
        imgOdp = (ImageView)findViewById(R.id.imgOdp);
        text1Tv = (TextView)findViewById(R.id.text1Tv);
        text2Tv = (TextView)findViewById(R.id.text2Tv);
        text3Tv = (TextView)findViewById(R.id.text3Tv);
        text4Tv = (TextView)findViewById(R.id.text4Tv);
        ikona = (ImageView)findViewById(R.id.ikona);
        ikona2 = (ImageView)findViewById(R.id.ikona2);
        btnCont = (Button)findViewById(R.id.btnCont);
        imageTime = (ImageView)findViewById(R.id.imageTime);
        
        text1Tv.setOnTouchListener(this);
        text2Tv.setOnTouchListener(this);
        text3Tv.setOnTouchListener(this);
        text4Tv.setOnTouchListener(this);
        
        // Once a final frame has set bGameOver, Continue ends the activity. Otherwise it shows the
        // reply for choice 1, or moves to the next frame if a reply is already showing.
        btnCont.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!bGameOver) {
	                if(pytOdp) {
	                	pytOdp = false;
	                	ktorePyt = 1;
	                	nextAction1();
	                }
	                else {
	                	nextFrame();
	                }
				}
				else {
					finish();	
				}
			}
        });
        
        // scenario: frames separated by '#', fields of a frame separated by '_'
        StringTokenizer token;
        // The leading "#_#" lets the first nextToken("#") call switch the delimiters to '#' and
        // consume the "_" token, so every later token is one frame.
        token = new StringTokenizer("#_#"+getString(R.string.scenariusz));
        token.nextToken("#");
        // Holds the fields of one frame; a frame with more than 30 fields would not fit.
        String[] ramka = new String[30];
        
        int numerKlatki = 0;
        char obrazek = 0;
        char typKlatki = 0; 
        int numerRef = 0;
        
        int iloscWyb = 0;
        char[] ikony = null;
        int[] skoki = null;
        int[] numerTekstu = null;
        ScenarioFrame sf;
        
        int count = 0;
        
        while(token.hasMoreTokens()) {
        	StringTokenizer token2;
        	// Same approach for fields: with the "_#_" prefix, nextToken("_") switches the
        	// delimiter to '_' and skips "#", leaving only the frame's fields.
        	token2 = new StringTokenizer("_#_" + token.nextElement());
        	token2.nextToken("_");
        	int count2 = 0;
        	while(token2.hasMoreTokens()) {
        		ramka[count2] = (String)token2.nextElement();
        		count2++;
        	}
        	
        	int countTekst=0;
        	int countSkoki=0;
        	// Field order: 0 frame number, 1 scene letter, 2 frame type, 3 referenced frame, 4
        	// number of choices n, 5 icon letters, then n jump targets, then text indexes. With
        	// n=2 and 14 fields, jumps are fields 6-7 and texts are fields 8-11, filling all 4
        	// numerTekstu slots; fields 12-13 are not read.
        	for(int i=0;i<count2;i++) {
        		if(i == 0) {
        			numerKlatki = Integer.parseInt(ramka[i]);
        		}
        		else if(i == 1) {
        			// Scene and frame-type letters are lower-cased here, so all later comparisons
        			// use lower-case letters.
        			obrazek = ramka[i].toLowerCase().charAt(0);
        		}
        		else if(i == 2) {
        			typKlatki = ramka[i].toLowerCase().charAt(0);
        		}
        		else if(i == 3) {
        			numerRef = Integer.parseInt(ramka[i]);
        		}
        		else if(i == 4) {
        			// Must come before the jump and text fields, because it sizes their arrays as
        			// n and 2n.
        			iloscWyb = Integer.parseInt(ramka[i]);
        			numerTekstu = new int[iloscWyb*2];
        			skoki = new int[iloscWyb];
        		}
        		else if(i == 5) {
            		ikony = ramka[i].toLowerCase().toCharArray();
        		}
        		else if(i > 5 && i < 6+iloscWyb) {
        			// A "%" jump is stored as -1.
        			if(ramka[i].compareTo("%") == 0)
        				skoki[countSkoki++] = -1;
        			else
        				skoki[countSkoki++] = Integer.parseInt(ramka[i]);
        		}
        		else if(i >= 6+iloscWyb && i < count2-iloscWyb) {
        			numerTekstu[countTekst++] = Integer.parseInt(ramka[i]);
        		}
        	}
        	
        	Log.i("klatka", "nr "+numerKlatki+" obr "+obrazek+" typ "+typKlatki+" ref "+numerRef+" ile "+iloscWyb+" ik "+ikony+" skoki "+skoki+" text "+numerTekstu);
        	
        	sf = new ScenarioFrame(numerKlatki, obrazek, typKlatki, numerRef, iloscWyb, ikony, skoki, numerTekstu);
        	// Keyed by a running count, so the map order is the order in which frames appear in
        	// the string.
        	scenariusz.put(count++, sf);
        }
        
        // One slot per parsed frame; -1 means no choice has been made there yet.
        wybRef = new int[scenariusz.size()];
        for(int i=0;i<wybRef.length;i++) {
        	wybRef[i] = -1;
        }
        
        teksty = getResources().getStringArray(R.array.teksty);
        
        // Play starts at the first parsed frame.
        aktScFrame = scenariusz.get(0);
        
        showFrame();
        
        ImageButton menuBtn;
        ImageButton btnBack;
        ImageButton btnExit;
        
        menuBtn =(ImageButton)findViewById(R.id.menuBtn);
        btnBack =(ImageButton)findViewById(R.id.btnImgBackMM);
        btnExit =(ImageButton)findViewById(R.id.btnImgExitMM);
        
        // Menu overlay: the back and exit buttons have frame animations as backgrounds, started
        // here and stopped when either button hides the overlay.
        menuBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			loadPref();
	    		findViewById(R.id.playLayout).setVisibility(View.VISIBLE);
	    		animBack = (AnimationDrawable)btnBack.getBackground();
	    		animExit = (AnimationDrawable)btnExit.getBackground();
	    		animBack.start();
	    		animExit.start();
    		}    		
    	});  
        
        btnBack.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			findViewById(R.id.playLayout).setVisibility(View.GONE);					    			
    			animBack.stop();
    			animExit.stop();					    					    			
    		}    		
    	});

        
	    btnExit.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		findViewById(R.id.playLayout).setVisibility(View.GONE);					    			
    			animBack.stop();
    			animExit.stop();
    			
				// Result code 10 is passed back to whichever activity started this one.
				setResult(10);
				finish();	
				
	    	}    		
	    });
	    
	    
	    // Sends message 10 every 50 ms until onDestroy sets mDoneText; the text itself is changed
	    // on the main thread.
	    threadText = new Thread("TextThread") {
    		public void run() {
    			
    			while(mDoneText == false) {
    				try {
        				sleep(50);
        			} catch (InterruptedException e) {
        				e.printStackTrace();
        			}
    				
    				handler.sendEmptyMessage(10);
    			}
    		}
    	};
    	
	    threadText.start();
    }
	
	boolean bLogin = false;
	String name = "Bad Girl";
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
			// Result code 10 from a started activity ends this one while bLogin is false.
			if (resultCode == 10) {  
				if (bLogin == false) 
					finish();
			} else {  
			   super.onActivityResult(requestCode, resultCode, data);  
			}
	}
	
	/**
	 * Picks the menu button images by the language code in settings, for example bk_t_en and
	 * ex_t_en for the default "en".
	 */
	private void loadPref() {
		SharedPreferences prefS = getSharedPreferences("settings", MODE_PRIVATE);
	    bSound = prefS.getBoolean("sound", false);
		
	    String lang = prefS.getString("lang", "en");
	    
		ImageView back1Img = (ImageView)findViewById(R.id.smGameImg);
		back1Img.setBackgroundResource(getId("bk_t_"+lang, "drawable"));
		
		ImageView exitImg = (ImageView)findViewById(R.id.backGame2Img);
		exitImg.setBackgroundResource(getId("ex_t_"+lang, "drawable"));
	}
	
	private int steps = 1;
	private int score = 0;
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}
	
	private char prevObr = 'a';
	private char aktObr = 'a';
	
	/**
	 * Moves to the frame named by the chosen option's jump. skoki[ktorePyt-1] is a 1-based frame
	 * position, so with ktorePyt 2 and skoki[1] equal to 5 it loads scenariusz.get(4). It resets
	 * to the prompt phase and renders the frame, then plays scene music and updates the
	 * seen-scenes record and achievements.
	 */
	private void nextFrame() {
		steps++;
	    text1Tv.setVisibility(View.GONE);
	    text2Tv.setVisibility(View.GONE);
	    text3Tv.setVisibility(View.GONE);
	    text4Tv.setVisibility(View.GONE);
	    
		aktScFrame = scenariusz.get(aktScFrame.skoki[ktorePyt-1]-1);
		aktFrame = aktScFrame.numerKlatki;
		pytOdp = true;
		showFrame();	
		
		// Music track by scene letter: a, d, e and f use 1; b and c use 4; g and h use 3; i to p,
		// x and z use 7. Any other letter makes no music call.
		if(bSound) {
			if(aktScFrame.obrazek == 'a')
				MusicPlayer.playMusic(1, ((float)soundVol)/4);
						
			if(aktScFrame.obrazek == 'b')
				MusicPlayer.playMusic(4, ((float)soundVol)/4);
			
			if(aktScFrame.obrazek == 'c')
				MusicPlayer.playMusic(4, ((float)soundVol)/4);
			
			if(aktScFrame.obrazek == 'd')
				MusicPlayer.playMusic(1, ((float)soundVol)/4);
			
			if(aktScFrame.obrazek == 'e')
				MusicPlayer.playMusic(1, ((float)soundVol)/4);
			
			if(aktScFrame.obrazek == 'f')
				MusicPlayer.playMusic(1, ((float)soundVol)/4);
			
			if(aktScFrame.obrazek == 'g')
				MusicPlayer.playMusic(3, ((float)soundVol)/4);
						
			if(aktScFrame.obrazek == 'h')
				MusicPlayer.playMusic(3, ((float)soundVol)/4);
						
			if(aktScFrame.obrazek == 'i')
				MusicPlayer.playMusic(7, ((float)soundVol)/4);
			
			if(aktScFrame.obrazek == 'j')
				MusicPlayer.playMusic(7, ((float)soundVol)/4);
			
			if(aktScFrame.obrazek == 'k')
				MusicPlayer.playMusic(7, ((float)soundVol)/4);
						
			if(aktScFrame.obrazek == 'l')
				MusicPlayer.playMusic(7, ((float)soundVol)/4);
						
			if(aktScFrame.obrazek == 'm')
				MusicPlayer.playMusic(7, ((float)soundVol)/4);
						
			if(aktScFrame.obrazek == 'n')
				MusicPlayer.playMusic(7, ((float)soundVol)/4);
						
			if(aktScFrame.obrazek == 'o')
				MusicPlayer.playMusic(7, ((float)soundVol)/4);
						
			if(aktScFrame.obrazek == 'p')
				MusicPlayer.playMusic(7, ((float)soundVol)/4);
						
			if(aktScFrame.obrazek == 'x')
				MusicPlayer.playMusic(7, ((float)soundVol)/4);
			
			if(aktScFrame.obrazek == 'z')
				MusicPlayer.playMusic(7, ((float)soundVol)/4);
		}
		
		// Scene 'k' skips both the seen-scenes record and the achievement checks.
		if(aktScFrame.obrazek != 'k') {
		SharedPreferences prefAchiv = getSharedPreferences("wallpapers", MODE_PRIVATE);
		SharedPreferences.Editor edAchiv;
		edAchiv = prefAchiv.edit();
		
		// The record is a sorted string of distinct scene letters that starts as "x".
		String s = prefAchiv.getString("which", "x");
        char[] arr = {aktScFrame.obrazek};
        
        // Checked before the current letter is added, so the unlock comes on the first later call
        // that finds 13 letters, for example "x" plus 12 others.
        if(s.length() >= 13) {
        	AddAchiv(EIDETIC_MEMORY);
        }
        
        String strS = new String(arr);
        // Adding and then sorting keeps the string ordered, so "ax" plus 'c' becomes "acx".
        if(!s.contains(strS) && arr[0]!='%') {
        	char[] c = (s+aktScFrame.obrazek).toCharArray();
        	Arrays.sort(c);
        	s = new String(c);
        	edAchiv.putString("which", s);
        }
        
        edAchiv.commit();
        
        Log.i("log", "achiv "+aktScFrame.numerKlatki);
		// Reaching any of these frame numbers unlocks the matching achievement.
		switch(aktScFrame.numerKlatki) {
		case 4:
			AddAchiv(WHICH_SEAT_CAN_I_TAKE);
			break;
		case 18:
			AddAchiv(GOOD_VIBRATIONS);
			break;
		case 24:
			AddAchiv(ICE_CREAM_YOU_SCREAM);
			break;
		case 38:
			AddAchiv(BFF);
			break;
		case 44:
			AddAchiv(SELFISH);
			break;
		case 50:
			AddAchiv(S3X_ON_THE_BEACH);
			break;
		case 54:
			AddAchiv(SUMMER_LOVE);
			break;
		case 61:
			AddAchiv(GOTTA_GET_DOWN_ON_FRIDAY);
			break;
		}
		
		}
	}
	
	/**
	 * Requests an unlock for the given achievement id. Both the success and failure callbacks are
	 * empty, so the outcome is neither shown nor retried.
	 */
	private void AddAchiv(String strA) {
		Achievement a = new Achievement(strA);
		
		a.unlock(new Achievement.UnlockCB() {
			public void onSuccess(boolean newUnlock) {
			}
			public void onFailure(String exceptionMessage) {
			}
			});
	}
	
	
	/**
	 * 0 gives the four option views alternating bubble backgrounds, 1 removes them, and any other
	 * value changes nothing.
	 */
	private void setTextBackground(int i) {
		if(i == 0) {
			text1Tv.setBackgroundResource(R.drawable.dialog_1_1);
		    text2Tv.setBackgroundResource(R.drawable.dialog_1_2);
		    text3Tv.setBackgroundResource(R.drawable.dialog_1_1);
		    text4Tv.setBackgroundResource(R.drawable.dialog_1_2);
		}
		else if(i == 1) {
			text1Tv.setBackgroundResource(0);
		    text2Tv.setBackgroundResource(0);
		    text3Tv.setBackgroundResource(0);
		    text4Tv.setBackgroundResource(0);
		}
	}
	
	
	//dialog
	private void showFrame() {
		
		// Draws aktScFrame according to pytOdp and ktorePyt: it first hides every view and clears
		// its animation, then one branch per frame type sets text, speaker icon and button, and
		// finally it pans and fades in the scene. The clock is paused here because only a
		// multi-choice prompt restarts it.
		if(clockMp != null && clockMp.isPlaying())
			clockMp.pause();
		
		tl.setVisibility(View.VISIBLE);
		imageTime.setImageBitmap(bmp[0]);
	    text1Tv.setVisibility(View.GONE);
	    text2Tv.setVisibility(View.GONE);
	    text3Tv.setVisibility(View.GONE);
	    text4Tv.setVisibility(View.GONE);
	    btnCont.setVisibility(View.GONE);
	    imageTime.setVisibility(View.GONE);
	    imgOdp.setVisibility(View.GONE);
	    ikona.setVisibility(View.GONE);
	    ikona2.setVisibility(View.GONE);
	    
	    tl.clearAnimation();
	    btnCont.clearAnimation();
	    ikona.clearAnimation();
	    ikona2.clearAnimation();
	    imgOdp.clearAnimation();

	    Log.i("klatka", "typ "+aktScFrame.typKlatki+" ile wyb "+aktScFrame.iloscWyb+" numer "+aktScFrame.numerKlatki+" text "+aktScFrame.numerTekstu[0]);
		char whichIc = ' ';
	    
		// Dialog-like types 'd', 'c' and 'a'; types 'r' and 'f' are handled below.
		if(aktScFrame.typKlatki == 'd' || aktScFrame.typKlatki == 'c'|| aktScFrame.typKlatki == 'a'){
		   //dialog
			if(aktScFrame.iloscWyb == 1) {
				ktorePyt = 1;
			}
				
		    // Arcade hand-off: from_story is set to true in the "game" preferences before the
		    // arcade activity starts, and onResume later reads that file's modul and win_lose
		    // flags. The dialog stays hidden meanwhile.
		    if(aktScFrame.typKlatki == 'a' && bFirstArcade == true) {
		    	tl.setVisibility(View.GONE);
		    	bFirstArcade = false;		    		
		    	
	    		SharedPreferences prefS;
	    		SharedPreferences.Editor edS;
	    		
	    		prefS = getSharedPreferences("game", MODE_PRIVATE);
	    		edS = prefS.edit();
	    		edS.putBoolean("from_story", true);
	    		edS.commit();
	    		
				startActivity(new Intent("com.jalrora.badgirl.bpf.ModulActivity"));
				return;
		    }
		    
		    typRamki = 1;
		     
		    int iloscWyb = aktScFrame.iloscWyb;
		    
		    if(aktScFrame.typKlatki == 'a') {
		    	iloscWyb = 1;
		    	// A "(-)" prompt means there is nothing to show before the reply, so the frame
		    	// goes straight to its reply phase.
		    	if(pytOdp && teksty[aktScFrame.numerTekstu[0]].compareTo("(-)") == 0) {
		    		pytOdp = false;
		    	}
		    }
		    else {
		    	if(aktScFrame.iloscWyb == 1 && pytOdp && teksty[aktScFrame.numerTekstu[0]].compareTo("(-)") == 0) {
		    		pytOdp = false;
		    	}
		    }		   		  		   
		   
		    // If the reply is "(-)" too, the frame is skipped; with 3 choices and ktorePyt 2, for
		    // example, the reply checked is numerTekstu[3].
		    if(pytOdp == false) {
		    	if(aktScFrame.iloscWyb>1 && teksty[aktScFrame.numerTekstu[ktorePyt*2-1]].compareTo("(-)") == 0) {
		    		Log.i("ile",">1");
		    		nextFrame();
		    		return;
		    	}
		    	else if(aktScFrame.iloscWyb==1 && teksty[aktScFrame.numerTekstu[1]].compareTo("(-)") == 0) {
		    		Log.i("ile","1");
		    		nextFrame();
		    		return;
		    	}
		    }
		    
    	
	    	if(pytOdp) {
	    		
	    		// Only the first icon letter decides the prompt layout; '@' means no speaker and
	    		// uses the plain dialog shape.
	    		whichIc = aktScFrame.ikony[0];
	    		
	    		if(iloscWyb > 0) {
	    			text1Tv.setVisibility(View.VISIBLE);
	    			textPos = 0;
	    		    
	    		    if(aktScFrame.ikony[0] != '@') {
	    			    // Icon 'a' uses the ikona view with bubble backgrounds; any other letter
	    			    // uses ikona2 without bubbles.
	    			    if(aktScFrame.ikony[0] == 'a') {
	    			    	ikona.setBackgroundResource(getId(aktScFrame.ikony[0]+"_1", "anim"));
	    			    	ikona.setVisibility(View.VISIBLE);
	    			    	tl.setBackgroundResource(R.drawable.shape_dialog);
	    			    	setTextBackground(0);
	    			    	// Several choices under icon 'a' show the clock and imgOdp instead of
	    			    	// a Continue button, and the clock's timeout answers with choice 1.
	    			    	if(iloscWyb>1) {
	    			    		imageTime.setVisibility(View.VISIBLE);
	    				        imgOdp.setVisibility(View.VISIBLE);
	    			    		launchTimer();
	    			    	}
	    			    	else {
	    			    		btnCont.setVisibility(View.VISIBLE);
	    			    		btnCont.setBackgroundResource(R.drawable.button_cont_b);
	    			    		// mDone true marks that no countdown runs for this frame; onResume
	    			    		// restarts the clock sound only while mDone is false.
	    			    		mDone = true;
	    			    	}
	    			    	
	    			    }
	    			    else {
	    			    	
	    			    	ikona2.setBackgroundResource(getId(aktScFrame.ikony[0]+"_1", "anim"));
	    			    	ikona2.setVisibility(View.VISIBLE);
	    			    	tl.setBackgroundResource(R.drawable.shape_dialog);
	    			    	setTextBackground(1);
	    			    	btnCont.setVisibility(View.VISIBLE);
	    			    	btnCont.setBackgroundResource(R.drawable.button_cont_b);
	    			    	mDone = true;
	    			    }
	    		    }
	    		    else {
	    		    	
	    		    	tl.setBackgroundResource(R.drawable.shape_dialog2);
	    		    	setTextBackground(1);
	    		    	btnCont.setVisibility(View.VISIBLE);
	    		    	btnCont.setBackgroundResource(R.drawable.button_cont_n);
	    		    	mDone = true;
	    		    }
	    		}
	    		
	    		// Options are set in full here rather than typed: the prompts are numerTekstu[0],
	    		// [2], [4] and [6] for choices 1 to 4.
	    		if(iloscWyb > 1) {
	    			text1Tv.setVisibility(View.VISIBLE);
	    		    text2Tv.setVisibility(View.VISIBLE);
	    		    
	    		    text1Tv.setText(teksty[aktScFrame.numerTekstu[0]]);
	    		    text2Tv.setText(teksty[aktScFrame.numerTekstu[2]]);
	    		}
	    		
	    		if(iloscWyb > 2) {
		        	text1Tv.setVisibility(View.VISIBLE);
		    		text2Tv.setVisibility(View.VISIBLE);
		    		text3Tv.setVisibility(View.VISIBLE);
		    		
		    		text3Tv.setText(teksty[aktScFrame.numerTekstu[4]]);
		        }
		        if(iloscWyb > 3) {
		        	text1Tv.setVisibility(View.VISIBLE);
		    		text2Tv.setVisibility(View.VISIBLE);
		    		text3Tv.setVisibility(View.VISIBLE);
		    		text4Tv.setVisibility(View.VISIBLE);
		    		
		    		text4Tv.setText(teksty[aktScFrame.numerTekstu[6]]);
		        }
		           	
	    	}
	    	else {
	    		// Reply phase: the icon and the text both come from slot 2k-1 of ikony and
	    		// numerTekstu for the chosen option k.
	    		text1Tv.setVisibility(View.VISIBLE);
	    		textPos = 0;
	    		
	    		if(aktScFrame.ikony[ktorePyt*2-1] != '@') {
	    			whichIc = aktScFrame.ikony[ktorePyt*2-1];
	    			if(aktScFrame.ikony[ktorePyt*2-1] == 'a') {
	    				ikona.setBackgroundResource(getId(aktScFrame.ikony[ktorePyt*2-1]+"_1", "anim"));
	    				ikona.setVisibility(View.VISIBLE);
	    				tl.setBackgroundResource(R.drawable.shape_dialog);
	    				setTextBackground(0);
	    				if(iloscWyb > 1) {
	    		    	 	btnCont.setVisibility(View.VISIBLE);
	    		        }
	    		        else {
	    		        	btnCont.setVisibility(View.VISIBLE);
	    		        	btnCont.setBackgroundResource(R.drawable.button_cont_b);
	    		        	mDone = true;
	    		        }
	    			}
	    			else {
	    				ikona2.setBackgroundResource(getId(aktScFrame.ikony[ktorePyt*2-1]+"_1", "anim"));
	    				ikona2.setVisibility(View.VISIBLE);
	    				tl.setBackgroundResource(R.drawable.shape_dialog);
	    				setTextBackground(1);
	    				
	    				btnCont.setVisibility(View.VISIBLE);
	    		    	btnCont.setBackgroundResource(R.drawable.button_cont_b);
	    		    	mDone = true;
	    			}
	    		}
	    		else {
	    			tl.setBackgroundResource(R.drawable.shape_dialog2);
	    			setTextBackground(1);
	    			btnCont.setVisibility(View.VISIBLE);
	    	    	btnCont.setBackgroundResource(R.drawable.button_cont_n);
	    	    	mDone = true;
	    		}
	    	}
	    	
	    	// '%' keeps the previous background; any other letter shows the drawable named by that
	    	// letter, and aktObr remembers it.
	    	aktObr = aktScFrame.obrazek;
	    	if(aktObr != '%') {
	    		obrazek.setImageResource(getId(String.valueOf(aktScFrame.obrazek), "drawable"));
	    	}
	    	
    	}
    	else if(aktScFrame.typKlatki == 'r'){
    		// Reference frame: its texts depend on the choice recorded at frame numerRef. With no
    		// recorded choice it uses pair 1; with a recorded choice k it uses pair k+1, so a
    		// recorded 2 selects numerTekstu[4] and [5].
    		typRamki = 2;
    		
    		btnCont.setVisibility(View.VISIBLE);
    		
    		ktorePyt = wybRef[aktScFrame.numerRef-1];
    	    if(ktorePyt != -1)
    	    	ktorePyt++;
    	    else
    	    	ktorePyt = 1;
    		
    	    // Same "(-)" skipping as the dialog branch, applied to the pair picked above.
    	    if(pytOdp == true && teksty[aktScFrame.numerTekstu[(ktorePyt-1)*2]].compareTo("(-)") == 0) {
    	    	pytOdp = false;
    	    }
    	    	
    	    if(pytOdp == false && teksty[aktScFrame.numerTekstu[ktorePyt*2-1]].compareTo("(-)") == 0) {
    	    	nextFrame();
    	    	return;
    	    }
    	    
    		if(pytOdp) {
    			text1Tv.setVisibility(View.VISIBLE);
    			text1Tv.setText(teksty[aktScFrame.numerTekstu[(ktorePyt-1)*2]]);
        		
        		if(aktScFrame.ikony[(ktorePyt-1)*2] != '@') {
        			whichIc = aktScFrame.ikony[(ktorePyt-1)*2];
        			if(aktScFrame.ikony[(ktorePyt-1)*2] == 'a') {
        				ikona.setBackgroundResource(getId(aktScFrame.ikony[(ktorePyt-1)*2]+"_1", "anim"));
        				ikona.setVisibility(View.VISIBLE);
        				tl.setBackgroundResource(R.drawable.shape_dialog);
        				setTextBackground(0);
        				btnCont.setVisibility(View.VISIBLE);
        		    	btnCont.setBackgroundResource(R.drawable.button_cont_b);
        		    	mDone = true;
        			}
        			else {
        				ikona2.setBackgroundResource(getId(aktScFrame.ikony[(ktorePyt-1)*2]+"_1", "anim"));
        				ikona2.setVisibility(View.VISIBLE);
        				tl.setBackgroundResource(R.drawable.shape_dialog);
        				setTextBackground(1);
        				btnCont.setVisibility(View.VISIBLE);
        		    	btnCont.setBackgroundResource(R.drawable.button_cont_b);
        		    	mDone = true;
        			}
        		}
        		else {
        			tl.setBackgroundResource(R.drawable.shape_dialog2);
        			setTextBackground(1);
        			btnCont.setVisibility(View.VISIBLE);
        	    	btnCont.setBackgroundResource(R.drawable.button_cont_n);
        	    	mDone = true;
        		}
        	}
    		else {
    			text1Tv.setVisibility(View.VISIBLE);
    			text1Tv.setText(teksty[aktScFrame.numerTekstu[ktorePyt*2-1]]);
        		
        		if(aktScFrame.ikony[ktorePyt*2-1] != '@') {
        			whichIc = aktScFrame.ikony[ktorePyt*2-1];
        			if(aktScFrame.ikony[ktorePyt*2-1] == 'a') {
        				ikona.setBackgroundResource(getId(aktScFrame.ikony[ktorePyt*2-1]+"_1", "anim"));
        				ikona.setVisibility(View.VISIBLE);
        				tl.setBackgroundResource(R.drawable.shape_dialog);
        				setTextBackground(0);
        				if(aktScFrame.iloscWyb <= 1) {
        		        	btnCont.setVisibility(View.VISIBLE);
        		        	btnCont.setBackgroundResource(R.drawable.button_cont_b);
        		        	mDone = true;
        		        }
        			}
        			else {
        				ikona2.setBackgroundResource(getId(aktScFrame.ikony[ktorePyt*2-1]+"_1", "anim"));
        				ikona2.setVisibility(View.VISIBLE);
        				tl.setBackgroundResource(R.drawable.shape_dialog);
        				setTextBackground(1);
        				btnCont.setVisibility(View.VISIBLE);
        		    	btnCont.setBackgroundResource(R.drawable.button_cont_b);
        		    	mDone = true;
        			}
        		}
        		else {
        			tl.setBackgroundResource(R.drawable.shape_dialog2);
        			setTextBackground(1);
        			btnCont.setVisibility(View.VISIBLE);
        	    	btnCont.setBackgroundResource(R.drawable.button_cont_n);
        	    	mDone = true;
        		}
    		}
    		aktObr = aktScFrame.obrazek;
    		if(aktObr != '%') {
    			obrazek.setImageResource(getId(String.valueOf(aktScFrame.obrazek), "drawable"));
    		}
    	
    	}
    	else if(aktScFrame.typKlatki == 'f'){
    		// Final frame: the button shows the win text only if the last scene letter shown was
    		// 'j', since 'f' frames do not update aktObr. bGameOver then makes any tap or Continue
    		// end the activity.
    		typRamki = 3;
    		text1Tv.setVisibility(View.VISIBLE);
    		ikona.setVisibility(View.INVISIBLE);
    		btnCont.setBackgroundResource(R.drawable.button_cont_n);
    		if(aktObr == 'j')
    			btnCont.setText(getString(R.string.won));
    		else
    			btnCont.setText(getString(R.string.lose));
    		bGameOver = true;
    		textPos = 0;
    		btnCont.setVisibility(View.VISIBLE);
    		tl.setVisibility(View.VISIBLE);
    		
    		mDone = true;
    	}
	
	    // Pans the background by scene and speaker. With iShift 160, three quarters is x=120, a
	    // quarter is x=40 and half is x=80, while scene 'i' goes to 0.
	    if (aktScFrame.obrazek == 'a') {
	    	if(whichIc == 'a') {
	    		scrollImg.smoothScrollTo(iShift*3/4, 0);
	    	}
	    	else {
	    		scrollImg.smoothScrollTo(iShift/4, 0);
	    	}
	    }
	    else if(aktScFrame.obrazek == 'b') {
	    	if(whichIc == 'a') {
	    		scrollImg.smoothScrollTo(iShift/4, 0);
	    	}
	    	else {
	    		scrollImg.smoothScrollTo(iShift*3/4, 0);
	    	}
	    }
	    else if(aktScFrame.obrazek == 'c') {
	    	if(whichIc == 'a' || whichIc == 'b') {
	    		scrollImg.smoothScrollTo(iShift*3/4, 0);
	    	}
	    	else {
	    		scrollImg.smoothScrollTo(iShift/4, 0);
	    	}
	    }
	    else if(aktScFrame.obrazek == 'd') {
	    	if(whichIc == 'a') {
	    		scrollImg.smoothScrollTo(iShift/4, 0);
	    	}
	    	else {
	    		scrollImg.smoothScrollTo(iShift*3/4, 0);
	    	}
	    }
	    
	    else if(aktScFrame.obrazek == 'e' || aktScFrame.obrazek == 'f' || aktScFrame.obrazek == 'g' || aktScFrame.obrazek == 'h')  {
	    	if(whichIc == 'a') {
	    		scrollImg.smoothScrollTo(iShift*3/4, 0);
	    	}
	    	else {
	    		scrollImg.smoothScrollTo(iShift/4, 0);
	    	}
	    }
	    else if(aktScFrame.obrazek == 'i') {
	    	scrollImg.smoothScrollTo(0, 0);
	    }	    
	    else
	    	scrollImg.smoothScrollTo(iShift*2/4, 0);
	    
	    // One fade animation is shared by the table and every visible button or icon.
	    Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade);
	    tl.startAnimation(fade);
	    if(btnCont.getVisibility() == View.VISIBLE)
	    	btnCont.startAnimation(fade);
	    if(ikona.getVisibility() == View.VISIBLE)
	    	ikona.startAnimation(fade);
	    if(ikona2.getVisibility() == View.VISIBLE)
	    	ikona2.startAnimation(fade);
	    if(imgOdp.getVisibility() == View.VISIBLE)
	    	imgOdp.startAnimation(fade);
	    // anim keeps the running speaker animation so that onResume can put it back after onPause
	    // cleared the background.
	    if(ikona.getVisibility() == View.VISIBLE) {
	    	anim = (AnimationDrawable) ikona.getBackground();
	    	anim.start();
	    }
	    else if(ikona2.getVisibility() == View.VISIBLE) {
    		anim = (AnimationDrawable) ikona2.getBackground();
    		anim.start();
    	}
	}
	
	private boolean mPause = false;
	final String pkg = "com.jalrora.badgirl.bpf";
	
	/**
	 * Starts a countdown: every 700 ms the face advances, from 0 up to 12, so the timeout message
	 * comes after about 8.4 s. The loop ends when mDone is set, which a timeout or the touch
	 * handling does, and it does not advance while mPause is set.
	 */
	private void launchTimer() {
		mDone = false;
		frame = 0;
		imageTime.setImageBitmap(bmp[frame]);
		
		if(clockMp != null)
			clockMp.start();
		
		thread = new Thread("ClockThread") {
    		public void run() {
    			while(mDone == false) {
    				if(mPause == false) {
    					try {
	        				sleep(700);
    					} catch (InterruptedException e) {
    						e.printStackTrace();
    					}
    					if(frame < 12)
    						frame++;
    							
    					handler.sendEmptyMessage(2);
    					
    					// Message 1 is sent exactly once, when the last face is reached with the
    					// question still unanswered. mDone then ends the loop.
    					if(frame == 12 && mDone == false) {
    						handler.sendEmptyMessage(1);
    						mDone = true;
    					}
    				}
    			}
    		}
    	};
    	thread.start();
	}
	
	
	/**
	 * Shared with the clock thread: false while a countdown runs, and set true by a timeout, a
	 * touch, or showFrame for frames without a clock.
	 */
	private boolean mDone = false;
	/**
	 * Current clock face index from 0 to 12; the clock thread writes it and message 2 reads it.
	 */
	private int frame = 0;
	/**
	 * Set by a final 'f' frame; after that, touches and Continue only call finish.
	 */
	private boolean bGameOver = false;
	private boolean bLose2 = false;
	
	private String strLose2;
	
	/**
	 * Looks up a resource by name and type in this package; getIdentifier returns 0 when no
	 * resource has that name.
	 */
	private int getId(String s, String def) {
		return getResources().getIdentifier(s, def, pkg);
	}
	
	/**
	 * Records the choice just made in wybRef for this frame, then shows its reply, or calls
	 * nextFrame when the reply text is "(-)". For reference frames the pair is derived again from
	 * numerRef, and its prompt slot (ktorePyt-1)*2 is the one tested.
	 */
	private void nextAction1() {
		wybRef[aktScFrame.numerKlatki-1] = ktorePyt;
		
		if(typRamki == 1) {
			if(teksty[aktScFrame.numerTekstu[(ktorePyt*2)-1]].compareTo("(-)") == 0) {
				nextFrame();
			}
			else
			{
				showFrame();
			}
		}
		else if(typRamki == 2) {
			ktorePyt = wybRef[aktScFrame.numerRef-1];	    	
		    if(ktorePyt != -1)
		    	ktorePyt++;
		    else
		    	ktorePyt = 1;
		    
			if(teksty[aktScFrame.numerTekstu[(ktorePyt-1)*2]].compareTo("(-)") == 0) {
				nextFrame();
			}
			else
				showFrame();
		}
	}
	
	/**
	 * Every touch copies its press state to btnCont. On release, the dialog box counts as choice 1
	 * only while text2Tv is hidden, as on a single-line frame, and text1Tv to text4Tv pick choices
	 * 1 to 4. In the reply phase any of them moves to the next frame. Returning true consumes each
	 * touch.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			btnCont.setPressed(true);
		}
		if(event.getAction() == MotionEvent.ACTION_UP) {
			btnCont.setPressed(false);
		}
		
		if(bGameOver == false && event.getAction() == MotionEvent.ACTION_UP) {
			if(v == tl && text2Tv.getVisibility() == View.GONE) {
				mDone = true;
				if(pytOdp) {
                	pytOdp = false;
                	ktorePyt = 1;
                	nextAction1();
                }
                else {
                	nextFrame();
                }
			}
			else if(v == text1Tv) {
				mDone = true;
				if(pytOdp) {
                	pytOdp = false;
                	ktorePyt = 1;
                	nextAction1();
                }
                else {
                	nextFrame();
                }
			}
			else if(v == text2Tv) {
				mDone = true;
				if(pytOdp) {
                	pytOdp = false;
                	ktorePyt = 2;
                	nextAction1();
                }
				else {
	            	nextFrame();
	            }
			}
			else if(v == text3Tv) {
				mDone = true;
				if(pytOdp) {
	            	pytOdp = false;
	            	ktorePyt = 3;
	            	nextAction1();
	            }
	            else {
	            	nextFrame();
	            }
			}
			else if(v == text4Tv) {
				mDone = true;
				if(pytOdp) {
	            	pytOdp = false;
	            	ktorePyt = 4;
	            	nextAction1();
	            }
	            else {
	            	nextFrame();
	            }
			}
		}
		else if(bGameOver == true && event.getAction() == MotionEvent.ACTION_UP) {
			finish();
		}
		return true;
	}
	
	/**
	 * Saves the choices while closing. Each wybRef entry goes to the private file save_game as one
	 * byte through write(int), which keeps only the low 8 bits, so -1 is stored as 255. The saved
	 * frame number is then reset to 0.
	 */
	@Override 
	public void finish() {
		super.finish();
		FileOutputStream fos = null;
	    
		try {
			fos = openFileOutput("save_game", MODE_PRIVATE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	    
		for(int i=0;i<wybRef.length;i++) {
			try {
				fos.write(wybRef[i]);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		try {
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		SharedPreferences prefS;
	    SharedPreferences.Editor edS;
	    
		prefS = getSharedPreferences("save", MODE_PRIVATE);
		edS = prefS.edit();
		
		aktFrame = 0;
		edS.putInt("frame", aktFrame);
		
		edS.commit();
	}	
	
	@Override
	protected void onRestart()
	{		
		super.onRestart();
	}
	
	/**
	 * Pauses the music and the clock sound and sets mPause so the countdown stops advancing until
	 * onResume clears it.
	 */
	@Override
	protected void onPause() {
		
		MusicPlayer.pause();
		
		if(clockMp != null && clockMp.isPlaying())
			clockMp.pause();
		
		mPause = true;
		
		// The speaker icon's and imgOdp's backgrounds are reassigned in onResume.
		obrazek.setBackgroundDrawable(null);
		imgOdp.setBackgroundDrawable(null);
		ikona.setBackgroundDrawable(null);
		ikona2.setBackgroundDrawable(null);
		imageTime.setBackgroundDrawable(null);
		
		Log.v("","activity onPause");
	    
	    super.onPause();
	}
	
	@Override
	protected void onResume() { 
		// Texts, the button label and the sound settings are reloaded on every resume.
		teksty = null;
		teksty = getResources().getStringArray(R.array.teksty);	
		
		btnCont.setText(R.string.Continue);
		
	    SharedPreferences prefS;
	    prefS = getSharedPreferences("settings", MODE_PRIVATE);
	    String lang = prefS.getString("lang", "en");
	    bSound = prefS.getBoolean("sound", false);
		soundVol = prefS.getInt("soundVol", 4);
		sfxVol = prefS.getInt("sfxVol", 4);
		
		// The choice prompt image is picked by language, for example wyb_t_en.
		imgOdp.setBackgroundResource(getId("wyb_t_"+lang, "drawable"));
		if(ikona.getVisibility() == View.VISIBLE)
			ikona.setBackgroundDrawable(anim);
		else if(ikona2.getVisibility() == View.VISIBLE)
			ikona2.setBackgroundDrawable(anim);
		
		MusicPlayer.setVolume(((float)soundVol)/4);
		MusicPlayer.resume();
		
		if(clockMp != null)
			clockMp.setVolume(((float)sfxVol)/4, ((float)sfxVol)/4);
			
		mPause = false;
		
		// The clock sound resumes only while a countdown is still running.
		if(mDone == false)
			clockMp.start();
		
		prefS = getSharedPreferences("game", MODE_PRIVATE);
    	
    	// modul true means an arcade result is waiting, and win_lose tells a win from a loss. Both
    	// flags are cleared afterwards so the result is handled once.
    	boolean bWin = prefS.getBoolean("modul", false);
    	
    	if(bWin == true) {//win albo lose
    		bWin = prefS.getBoolean("win_lose", false);
    		
    		if(bWin == false) {
    		    SharedPreferences.Editor edS;
        		edS = getSharedPreferences("game", MODE_PRIVATE).edit();
        		edS.putBoolean("modul", false);
        		edS.putBoolean("win_lose", false);
        		edS.commit();
    			//lose
        		
        		obrazek.setImageResource(R.drawable.k);
    			scrollImg.smoothScrollTo(iShift/2, 0);
    			
    			// A loss jumps to the frame at position 66 with ktorePyt 2, plays track 6 and
    			// restarts typing.
    			ktorePyt = 2;
    			aktScFrame = scenariusz.get(66);
    			aktFrame = aktScFrame.numerKlatki;
    			showFrame();
    			
    			MusicPlayer.playMusic(6, ((float)soundVol)/4);

    			textPos = 0;
    		}
    		else {
    			bWin = prefS.getBoolean("win_lose", false);
    			
    			// A win jumps to the frame at position 58 before the flags are cleared and the
    			// frame is drawn.
    			if(bWin == true) {
    				//win
    				aktScFrame = scenariusz.get(58);
    			}
    			
    			aktFrame = aktScFrame.numerKlatki;
    			
    			prefS = getSharedPreferences("game", MODE_PRIVATE);
    		    SharedPreferences.Editor edS;
        		edS = prefS.edit();
        		edS.putBoolean("modul", false);
        		edS.putBoolean("win_lose", false);
        		edS.commit();
    			
    			showFrame();
    		}
    	}
    	
		prefS = getSharedPreferences("score", MODE_PRIVATE);
		// Keeps the current score as the default when none is stored.
		score = prefS.getInt("score", score);
	    
	    super.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// Releases the clock player, ends both thread loops through their flags and recycles the
		// 13 clock bitmaps.
		if(clockMp != null) {
			clockMp.release();
			clockMp = null;
		}
		
		mDone = true;
		mDoneText = true;
		
		obrazek = null;
		for(int i=0;i<13;i++) {
			if(bmp[i] != null)
				bmp[i].recycle();
			bmp[i] = null;
		}

		super.onDestroy();
	}
}
