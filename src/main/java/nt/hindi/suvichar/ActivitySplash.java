/*
 * Prepares the quote database on launch and then opens ActivityMain. onCreate logs a screen view
 * and registers for GCM push when no push key is stored. It then either decrypts the bundled
 * database from assets on first run, or reshuffles the records in AsyncUpdateDatabase once at
 * least seven days have passed since the date stored through CommonClass. The DatabaseUpdateStatus
 * flag decides which path navigates: a two-second CountDownTimer when no reshuffle runs, or the
 * task's onPostExecute when one does, so ActivityMain is started once either way.
 */
package nt.hindi.suvichar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import nt.hindi.suvichar.database.DatabaseHelper;
import nt.hindi.suvichar.miscellaneous.CommonClass;

public class ActivitySplash extends Activity {
		
	private CommonClass CC;
	private DatabaseHelper DB;

	/**
	 * Set in onCreate to the databases folder under the app's data directory, where SQLite files
	 * opened by name are kept; it ends with a slash because file names are appended directly.
	 */
	private String DB_PATH = "";
	
	/**
	 * Deleted at startup when present and differing from NEW_DB_NAME.
	 */
	private String OLD_DB_NAME = "Hindi_Pride_Suvichar.sqlite";
	
	private String NEW_DB_NAME = DatabaseHelper.DATABASE_NAME;
	
	/**
	 * Stays true unless a reshuffle starts; when false, onCreate skips its own timer because
	 * AsyncUpdateDatabase opens ActivityMain after the update.
	 */
	private boolean DatabaseUpdateStatus = true;
	
	/** The running reshuffle and the two-second timer, if any; onDestroy ends what they show or start. */
	private AsyncUpdateDatabase updateTask;
	private CountDownTimer timer;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.activity_splash);
		
		DB_PATH = getFilesDir().getParent() + "/databases/";
		
		CC = new CommonClass(getApplicationContext(), ActivitySplash.this);		
		DB =  new DatabaseHelper(getApplicationContext());	
		
		Tracker t = GoogleAnalytics.getInstance(ActivitySplash.this).newTracker(R.xml.global_tracker);
		t.setScreenName(getString(R.string.splash_activity));
		t.send(new HitBuilders.AppViewBuilder().build());
		
		try {
			// Registration runs only when no push key is stored, and any failure is printed
			// without stopping the database setup below.
			if (CC.getSessionPushKey()==null || CC.getSessionPushKey().length() <= 0) {
				RegisterWithGCM();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		
		try {		
			File old_file = new File(DB_PATH + OLD_DB_NAME);
			File new_file = new File(DB_PATH + NEW_DB_NAME);
						
			// File.compareTo compares path names, so the old file is removed whenever its name
			// differs from the current database name.
			if (old_file.exists() && (old_file.compareTo(new_file) != 0)) {
				old_file.delete();
			}
			
			// On first run the asset is decrypted into place and today is recorded as the last
			// update, so the next reshuffle is due a week later.
			if (!new_file.exists()) {
				decrypt();
				
				CC.setDatabaseUpdateStatus(getCurrentDate());
			} else {
				SimpleDateFormat formatDT = new SimpleDateFormat("dd/MM/yyyy");
						
				try{					
				    Date oldDate = formatDT.parse(CC.getDatabaseUpdateStatus());
				    Date newDate = formatDT.parse(getCurrentDate());
				    
				    // The gap is only computed when today is after the stored date: the whole days
				    // between the two, rounded so that a daylight-saving hour does not count, so
				    // the 10th and the 17th give 7, which starts a reshuffle, in any month or year.
				    if (newDate.compareTo(oldDate) > 0) {
						long day = Math.round((newDate.getTime() - oldDate.getTime()) / 86400000.0);
						
						if (day >= 7) {
							// The flag is cleared and today stored before the task starts, so the
							// timer below is skipped and the next week's wait begins now.
							DatabaseUpdateStatus = false;
							
							CC.setDatabaseUpdateStatus(getCurrentDate());
							
							updateTask = new AsyncUpdateDatabase();
							updateTask.execute();
						}				    	
					}
				}catch(ParseException pExp){
					pExp.printStackTrace();
				}
			}
			
			if (DatabaseUpdateStatus) {
				if (DB.getRandomCount() <= 0) {
					DB.editRandomStatusDatabase();
				}
				
				// Keeps the splash up for two seconds. onFinish then opens ActivityMain with page
				// set to page_splash and finishes this activity, so Back does not return here; Back
				// within the two seconds cancels it in onDestroy.
				timer = new CountDownTimer(2000, 1000) {
					
					@Override
					public void onTick(long millisUntilFinished) {
						
					}
					
					@Override
					public void onFinish() {
								
						Intent intDashboard = new Intent(ActivitySplash.this,ActivityMain.class);				
						intDashboard.putExtra(CommonClass.PAGE, CommonClass.PAGE_SPLASH);
						startActivity(intDashboard);
						finish();
					}
				}.start();
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a modal, non-cancelable progress dialog while the reshuffle runs, then navigates the
	 * same way the timer does.
	 */
	private class AsyncUpdateDatabase extends AsyncTask<Void, Void, Void> {
		
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() { 
			progressDialog = ProgressDialog.show(ActivitySplash.this, "Please wait","Update Database", true,false);
		}
		
	    @Override
	    protected Void doInBackground(Void... arg0) {
				
	    	try {
		    	// join() blocks the background thread until updateDatabase ends, so onPostExecute
		    	// dismisses the dialog only after the reshuffle is complete.
		    	Thread th = new Thread(new Runnable() {
					
					@Override
					public void run() {
						updateDatabase();
					}
				});
				
				th.start();

				try {
					th.join();
				} catch (InterruptedException e) {

					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}		
			
			return null;
	    }
	    
	    @Override
	    protected void onPostExecute(Void result) {
	        super.onPostExecute(result);
	        
	        progressDialog.dismiss();
	        
	        Intent intDashboard = new Intent(ActivitySplash.this,ActivityMain.class);				
			intDashboard.putExtra(CommonClass.PAGE, CommonClass.PAGE_SPLASH);
			startActivity(intDashboard);
			finish();
	    }
	}	
	
	/**
	 * Gives every record a new random position. The numbers 1 to getCount() are drawn without
	 * repetition and written one per record, in the order of DB.getAllID(). With three records,
	 * draws of 2, 3, 1 give the first id 2, the second 3 and the third 1. It expects getAllID() to
	 * hold at least getCount() ids, since i runs up to size - 1.
	 */
	private void updateDatabase() {
		int size = DB.getCount();
		
		ArrayList<Integer> id = DB.getAllID();
		
    	ArrayList<Integer> list = new ArrayList<Integer>(size);

        for(int i = 1; i <= size; i++) {
            list.add(i);
        }

    	Random rand = new Random();
    	
    	for (int i = 0; list.size() > 0; i++) {
    	    int index = rand.nextInt(list.size());
    	    System.out.println("Selected: " + i + " " + list.get(index));


    	    DB.editDatabase(id.get(i), list.remove(index));
    	}	
	}
	
	/**
	 * Copies the encrypted asset of the same name into DB_PATH. It decrypts with AES using the
	 * provider's default mode and padding and a key from a string literal's bytes, streaming
	 * through a CipherInputStream in 8-byte reads. The folder is created first because
	 * FileOutputStream cannot create a file in a missing directory.
	 */
	private void decrypt() throws IOException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException {
    	File dir = new File(DB_PATH);
    	
    	if (!dir.exists()) {
    		dir.mkdirs();
    	}
    	
		String copyFileName = DB_PATH + NEW_DB_NAME;
		
        InputStream fin = getAssets().open(NEW_DB_NAME);

        FileOutputStream fos = new FileOutputStream(new File(copyFileName));

        SecretKeySpec sks = new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES");         

        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, sks);

        CipherInputStream cis = new CipherInputStream(fin, cipher);

        int b;
        byte[] d = new byte[8];
        try {
            while((b = cis.read(d)) != -1) {
                fos.write(d, 0, b);
            }
        } catch (IOException e) {
            // No partial copy is left, as the next launch would take it for the database.
            fos.close();
            new File(copyFileName).delete();
            cis.close();
            throw e;
        }

        fos.flush();
        fos.close();
        cis.close();
    }
	
	/**
	 * Day/month/four-digit year, the same pattern onCreate uses to parse the stored update date,
	 * so both dates compare alike.
	 */
	private String getCurrentDate(){
		Calendar c = Calendar.getInstance();
		SimpleDateFormat formatDT = new SimpleDateFormat("dd/MM/yyyy");
		
		return formatDT.format(c.getTime());
	}
	
	/**
	 * Checks the device and manifest for GCM support. With no registration id yet it registers
	 * with the sender id from resources; an existing id is saved as the session push key instead.
	 */
	private void RegisterWithGCM() {
	    GCMRegistrar.checkDevice(ActivitySplash.this);

	    GCMRegistrar.checkManifest(ActivitySplash.this);
	    
	    final String regId = GCMRegistrar.getRegistrationId(ActivitySplash.this);

	    if (regId.equals("")) {
		      GCMRegistrar.register(ActivitySplash.this, getString(R.string.not_sender_id));
	    } else {
	    	Log.v("Registration", "Already registered, regId: \n" + regId);

	   		CommonClass.setSessionPushKey(ActivitySplash.this, regId);
	    }	    
	 }
	
	@Override
	protected void onStart() {
		super.onStart();
		
		GoogleAnalytics.getInstance(ActivitySplash.this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		GoogleAnalytics.getInstance(ActivitySplash.this).reportActivityStop(this);
	}
	
	@Override
    protected void onDestroy() {
        // Sends any analytics hits still queued locally before the activity is destroyed.
        GoogleAnalytics.getInstance(ActivitySplash.this).dispatchLocalHits();
        
        // The dialog goes with this window; the task's own dismiss then does nothing.
        if (updateTask != null) {
        	updateTask.progressDialog.dismiss();
        }
        if (timer != null) {
        	timer.cancel();
        }
        
        super.onDestroy();
    }
}
