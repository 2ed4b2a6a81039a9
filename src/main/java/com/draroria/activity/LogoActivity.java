/*
 * Splash screen that prepares local data and then moves on to the next screen. On create it copies
 * the bundled city database from a raw resource into the app's databases directory if the file is
 * absent, then shows the logo layout. The first resume decides how to continue: with network, a
 * background task runs keep or keeps; without network, a toast is shown and it goes straight on.
 * Every path that moves on goes through sleepToNextPage, which waits two seconds, opens the help
 * screen on first login or the main tabs otherwise, and finishes this activity.
 */
package com.draroria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.draroria.R;
import com.draroria.util.NetUtil;
import com.draroria.util.SharedPrefUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LogoActivity extends Activity {
	private Context context;
	/**
	 * Static, so other classes can read it without an instance; onResume sets it true.
	 */
	public static boolean isForeground = false;
	public Boolean Loading = true;
	public Boolean ff = false;
	int forcing = 0;
	public Boolean keeping=true;
	private boolean is_push_up=false;
	private boolean is_next_page_set=false;

	Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView on the main thread, so the logo appears only after the copy
		// ends; an IOException is printed and startup continues.
		initDataBase();

		setContentView(R.layout.logo);
		context = this;
	}
	
	private void initDataBase(){
		try {
			copyCityDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    public void copyCityDataBase() throws IOException {
        // Fixed absolute path inside this package's private data directory.
        String databaseFilenames = "/data/data/com.draroria/databases/city.db";
        File dir = new File("/data/data/com.draroria/databases/");
        // mkdir creates only the last directory level, so its parent must already exist.
        if (!dir.exists()) dir.mkdir();
        // Copies only when the file is missing, so an existing database is kept across starts.
        if (!(new File(databaseFilenames)).exists()) {
            FileOutputStream os = null;
			try {
				os = new FileOutputStream(databaseFilenames);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// Rethrown to initDataBase; no stream is open yet, so nothing needs closing.
				throw e;
			}
            InputStream is = getResources().openRawResource(R.raw.city);
            byte[] buffer = new byte[8192];
            int count = 0;
            try {
                // read returns -1 at the end, which ends the loop; for example, a 20000-byte
                // resource is written as 8192, 8192 and 3616 bytes.
                while ((count = is.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                    os.flush();
                }
            } catch (IOException e) {
                // A copy that fails partway is deleted, so the next start copies it again.
                new File(databaseFilenames).delete();
            }
            // Both streams are closed whether or not the copy succeeded.
            try {
                is.close();
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		isForeground = true;
		// 下一屏只安排一次：两秒内离开又回来不会再打开一次
		if (is_next_page_set) {
			return;
		}
		is_next_page_set = true;
		if (NetUtil.checkNet(getApplicationContext())) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
                    // is_push_up starts false, so keeps runs unless it is set elsewhere; keep
                    // first waits up to six seconds for ff.
                    if(is_push_up){
                        keep();
                    }else{
                        keeps();
                    }
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

				}
			}.execute();
		} else {
			// No network still leads to the next screen after the usual delay.
			Toast.makeText(context, "无可用网络！", Toast.LENGTH_SHORT).show();
			sleepToNextPage();
		}
	}
	

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

	private boolean keep() {
		try {
			int count=0;
			try{
			// Polls ff once a second, at most 6 times; ff turning true or an interrupt ends the
			// wait early.
			while (ff == false && count <6) {
				Thread.sleep(1000);
				count++;
			}
			}
			catch(InterruptedException e){
				
			}
			
			keeping = true;
			// The next screen is scheduled here only while ff is still false; when ff became true,
			// keep returns without calling sleepToNextPage.
			if (ff == false) {
				keeping = false;
				sleepToNextPage();
			}
			return true;
		} catch (Exception e) {
			keeping = false;
			sleepToNextPage();
			return false;
		}

	}

	private boolean keeps() {
		try {
				keeping = true;
				sleepToNextPage();
			return true;
		} catch (Exception e) {
			keeping = false;
			sleepToNextPage();
			return false;
		}

	}

	 private void sleepToNextPage() {
		new AsyncTask<Void, Void, Void>() {
			private Intent intent;

			@Override
			protected Void doInBackground(Void... params) {
				// The two-second delay runs on the background thread, not the main thread.
				SystemClock.sleep(2000);
				if (SharedPrefUtil.isFistLogin()) {
					startActivity(new Intent(LogoActivity.this,
							WelcomeHelpActivity.class).putExtra(
							"is_first_login", true));
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					startActivity(new Intent(LogoActivity.this,
							MainTabActivity.class));
				}
				// Finishing removes the splash, so back from the next screen does not return here.
				finish();
				return null;
			}
		}.execute();
	 }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
