/*
 * Shows each folder under TouchAppsSettings on external storage as an account in a sorted list,
 * creates a new account's files from the typed name, and sends a tapped account to the player, to
 * the settings steps or to deletion. Every dialog is built by openDialog, which dismisses the one
 * held in media_alert_dialog and makes a fresh one, so only the latest dialog is live. The chosen
 * account reaches the next screen through the TouchListenSettings singleton, not through the
 * intent, so setAccountName must come before any load or write.
 */
package com.gmail.dohertkc.touchlisten;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the accounts, one folder each in "TouchAppsSettings/" on external storage, adds new ones,
 * and for a chosen account listens, opens its settings or deletes it.
 */
public class AccountActivity extends Activity {

	// Names of the account folders shown in the list
	private ArrayList<String> account_names;
	/**
	 * Built on account_names itself, so a change to that list shows in the ListView only after
	 * notifyDataSetChanged is called.
	 */
	private ArrayAdapter<String> account_list_adapter;
	private EditText account_name_edit_text;

	// General purpose dialog for the options, the are you sure question and any error
	private Dialog media_alert_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);

		// Every folder of TouchAppsSettings is an account; files such as the master settings file are not
		account_names = new ArrayList<String>();
		// listFiles returns null when the folder does not exist or cannot be read, as before any
		// account is made, and the list then starts empty.
		File[] account_folders = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/TouchAppsSettings/").listFiles();
		if (account_folders != null) {
			for (File account_folder : account_folders) {
				if (account_folder.isDirectory())
					account_names.add(account_folder.getName());
			}
		}
		// Names are sorted only here, so names added later go at the end until the next start:
		// adding bob then ann lists bob, ann, and the next start lists ann, bob.
		Collections.sort(account_names);

		account_list_adapter = new ArrayAdapter<String>(this, R.layout.accountlist_row, R.id.ListRowText, account_names);
		ListView accounts_list_view = (ListView) findViewById(R.id.AccountsListView);
		accounts_list_view.setAdapter(account_list_adapter);
		accounts_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes account_names directly because the adapter shows that same list
				// in the same order.
				LaunchAccountOptionsDialog(account_names.get(position));
			}
		});

		account_name_edit_text = (EditText) findViewById(R.id.NewAccountNameText);
		Button add_account_button = (Button) findViewById(R.id.AddAccountButton);
		add_account_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account_name = account_name_edit_text.getText().toString();
				// Only an empty name is refused; a name already in the list still goes through the
				// writer below.
				if (account_name.length() < 1) {
					LaunchErrorAlertDialog("Error : An account name must be entered");
				}
				else {
					// The reader writer works on the current account, so the new one becomes it first.
					// writeDefaultFile reports a missing file, so writeLineToINI creates the file before.
					TouchListenSettings.getInstance().setAccountName(account_name);
					AccountReaderWriter account_reader_writer = new AccountReaderWriter(AccountActivity.this);
					account_reader_writer.writeLineToINI("");
					account_reader_writer.writeDefaultFile(account_name);

					// A repeated name is written again but not listed twice.
					if (!account_names.contains(account_name))
						account_names.add(account_name);
					account_list_adapter.notifyDataSetChanged();
					// Clearing the field means a second click without typing gets the empty-name
					// error.
					account_name_edit_text.setText("");
				}
			}
		});
	}

	/* Asks whether to listen, change the settings or delete the chosen account */
	public void LaunchAccountOptionsDialog(final String account_name) {

		// The account name is the dialog's title, so the user sees which account the three buttons
		// act on.
		openDialog(R.layout.account_options_dialog, account_name, "What would you like to do?");

		// Listen: load the account, then play it unless loading showed its alert here
		media_alert_dialog.findViewById(R.id.LeftButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				media_alert_dialog.dismiss();
				// loadAccount takes no name, so the name must be set first.
				TouchListenSettings.getInstance().setAccountName(account_name);
				TouchListenSettings.getInstance().clearVitalVariables();
				TouchListenSettings.getInstance().initializeInstance(AccountActivity.this);
				TouchListenSettings.getInstance().loadAccount();
				// dismiss at the start of this handler hid the options dialog, so a dialog still
				// showing here was opened by loading; the screen then stays with that alert and no
				// player is started.
				if (media_alert_dialog.isShowing())
					return;
				startActivity(new Intent(AccountActivity.this, MainActivity.class));
				// Finishing takes the accounts screen off the stack; the player starts it again
				// when it leaves.
				finish();
			}
		});

		// Settings: SettingsActivityOne loads the account itself
		media_alert_dialog.findViewById(R.id.MiddleButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				media_alert_dialog.dismiss();
				TouchListenSettings.getInstance().setAccountName(account_name);
				TouchListenSettings.getInstance().clearVitalVariables();
				// The account is cleared but not loaded here; a malformed file is reported on the
				// next screen, not on this one.
				startActivity(new Intent(AccountActivity.this, SettingsActivityOne.class));
				finish();
			}
		});

		media_alert_dialog.findViewById(R.id.RightButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The options dialog is not dismissed here; openDialog in LaunchAreYouSureDialog
				// dismisses it before the question is built.
				LaunchAreYouSureDialog(account_name);
			}
		});

		media_alert_dialog.show();
	}

	/* Deletes the account only once the user is sure */
	public void LaunchAreYouSureDialog(final String account_name) {

		openDialog(R.layout.areyousureaccount_dialog, "Are you sure?", "The account " + account_name + " and its settings will be deleted");

		Button yes_button = (Button) media_alert_dialog.findViewById(R.id.LeftButton);
		yes_button.setText("Yes");
		yes_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				media_alert_dialog.dismiss();
				// deleteAccount removes the account's folder, and the name is then dropped from
				// the list so the two agree; No touches neither.
				new AccountReaderWriter(AccountActivity.this).deleteAccount(account_name);
				account_names.remove(account_name);
				account_list_adapter.notifyDataSetChanged();
			}
		});

		Button no_button = (Button) media_alert_dialog.findViewById(R.id.RightButton);
		no_button.setText("No");
		no_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				media_alert_dialog.dismiss();
			}
		});

		media_alert_dialog.show();
	}

	/* Function to launch alert dialog for warning the user */
	public void LaunchErrorAlertDialog(String alert) {

		openDialog(R.layout.single_button_dialog, "Warning", alert);

		// The error dialog replaces whatever dialog was open, including the options dialog.
		media_alert_dialog.findViewById(R.id.OkButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				media_alert_dialog.dismiss();
			}
		});

		media_alert_dialog.show();
	}

	/* Replaces any open dialog with a new one of the given layout, with its title and text */
	private void openDialog(int layout, String welcome_text, String info_text) {

		// Null only before the first dialog of this activity's life.
		if (media_alert_dialog != null) {
			media_alert_dialog.dismiss();
		}

		media_alert_dialog = new Dialog(this);
		media_alert_dialog.setContentView(layout);
		// A transparent window background lets the layout's own background show in place of the
		// default dialog frame.
		media_alert_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		((TextView) media_alert_dialog.findViewById(R.id.Welcome_Text)).setText(welcome_text);
		((TextView) media_alert_dialog.findViewById(R.id.Info_Text)).setText(info_text);
	}
}
