/*
 * Shows five reminder-frequency radio rows, saves the tapped choice to shared preferences at once,
 * and on the action-bar Next/Save action replaces any scheduled reminder with one new wake-up
 * alarm built from the saved choice. The bundle flags read in onCreate drive the title, progress
 * divider, analytics labels, menu title and where Next/Save goes afterwards. setView builds the
 * rows through createItems, which marks the stored choice via updateReminderUI, and also shows the
 * next-reminder text stored earlier. setupAlarm and cancelAlarm are static and depend only on the
 * given Context and the preferences file. Both must build the same broadcast PendingIntent so that
 * a cancel finds the alarm a setup created.
 */
package fendavik.dva.com.fendavik.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import fendavik.dva.com.fendavik.FendaVikApplication;
import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.model.Consts;
import fendavik.dva.com.fendavik.services.AlarmReceiverService;
import fendavik.dva.com.fendavik.services.AlarmService;
import fendavik.dva.com.fendavik.ui.ProgressDividerView;
import fendavik.dva.com.fendavik.ui.RadioButtonView;

/**
 * A {@link ReminderNotificationFragment} fragment for Reminder Notification Screen. Lets the user
 * select how often the reminder notification will occur by selecting a radio button. The
 * selection is stored as soon as an option is tapped; the alarm is scheduled once he/she clicks
 * the "Next" button or "Save" button in the Setup and Personal Settings flows, respectively.
 */

public class ReminderNotificationFragment extends BaseFragment implements View.OnClickListener {

	/** Log tag. */
	private static final String LTAG = "ReminderNotification";

	/**
	 * Frequency codes are saved as ints under PREFS_KEY_NOTIFICATION_REMINDER, so renumbering them
	 * changes the meaning of choices already stored. The three month codes also equal their month
	 * count, which setupAlarm multiplies by 30 days. Handled that way, the week code 4 would give
	 * 120 days, so it has its own seven-day branch.
	 */
	private static final int REMINDER_NEVER = 0;
	private static final int REMINDER_EVERY_1_MONTH = 1;
	private static final int REMINDER_EVERY_2_MONTHS = 2;
	private static final int REMINDER_EVERY_3_MONTHS = 3;
	private static final int REMINDER_EVERY_1_WEEK = 4;

	/**
	 * Boolean for checking if the screen is from Setup Flow or Personal Settings. If the user came
	 * from the Setup flow the Progress Divider is filled and the menu shows "Next"; otherwise the
	 * Progress Divider is emptied and the menu shows "Save". Comes from the bundle.
	 */
	private boolean mIsFromSetup = true;

	/**
	 * Boolean for checking if the screen was opened from the Home Settings screen, which selects
	 * the action bar title when not in the Setup flow. Comes from the bundle.
	 */
	private boolean mIsFromSettings = false;

	/**
	 * Filled by createItems with the five radio rows and four dividers, alternating row and
	 * divider.
	 */
	private LinearLayout mItemsContainer;
	/**
	 * Kept as fields because updateReminderUI sets the selected state of all five; they stay null
	 * until createItems runs.
	 */
	private RadioButtonView option1WeekRadioButton;
	private RadioButtonView option1MonthRadioButton;
	private RadioButtonView option2MonthRadioButton;
	private RadioButtonView option3MonthRadioButton;
	private RadioButtonView optionNeverRadioButton;

	/**
	 * Shows the next-reminder string stored by setupAlarm, or is hidden when none is stored.
	 */
	private TextView nextReminderTextView;

	/**
	 * Compared by identity in onClick to recognise help taps.
	 */
	private View mHelpButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both flags keep their defaults, so the screen behaves as part of the
		// Setup flow.
		if (getArguments() != null) {
			mIsFromSetup = getArguments().getBoolean(Consts.PREFS_KEY_IS_SETUP,
					true);
			mIsFromSettings = getArguments().getBoolean(
					Consts.PREFS_KEY_IS_FROM_SETTINGS, false);
		}
		// The analytics screen name is prefixed with the flow, for example "Settings - Reminder
		// Notification" when not in setup.
		FendaVikApplication.getInstance().sendGoogleAScreenView(getActivity(),
				(mIsFromSetup ? "Setup - " : "Settings - ") + "Reminder Notification");
	}

	@Override
	public View setView(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_reminder_notification, container, false);

		// The Setup flag takes precedence; otherwise the settings flag chooses between the two
		// settings titles.
		if (mIsFromSetup) {
			setActionbarTitle(getString(R.string.setup));
		} else {
			if (mIsFromSettings) {
				setActionbarTitle(getString(R.string.home_menu_my_settings));
			} else {
				setActionbarTitle(getString(R.string.personal_settings_notification));
			}
		}

		// Progress Divider

		ProgressDividerView progressDivider = (ProgressDividerView) view
				.findViewById(R.id.progressDivider);
		// The divider is emptied only outside the Setup flow; in setup it keeps its default fill.
		if (!mIsFromSetup) {
			progressDivider.setFillWidth(0.0F);
		}

		// Text

		TextView mRemNotText = (TextView) view.findViewById(R.id.reminder_notification_info);
		// Passes the string array of italic phrases to the inherited SetItalicTexts helper
		// together with the info text view.
		SetItalicTexts(mRemNotText, getResources().getStringArray(
				R.array.reminder_notification_text_italics));

		// Items

		mItemsContainer = (LinearLayout) view.findViewById(R.id.items_container);
		// Must come after the container lookup, since createItems adds into mItemsContainer and
		// then marks the saved choice.
		createItems();

		mHelpButton = view.findViewById(R.id.help_button);
		mHelpButton.setOnClickListener(this);

		nextReminderTextView = (TextView) view.findViewById(R.id.next_reminder_text_view);
		// The string is null when setupAlarm has never stored one, or when it last ran with the
		// never option, which removes the key.
		String nextReminderString = getActivity()
				.getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE)
				.getString(Consts.PREFS_KEY_NEXT_REMINDER, null);
		if (nextReminderString != null) {
			nextReminderTextView.setText(getString(R.string.next_reminder_will_occur) + " "
					+ nextReminderString + ".");
			nextReminderTextView.setVisibility(View.VISIBLE);
		} else {
			nextReminderTextView.setVisibility(View.GONE);
		}

		return view;
	}

	/**
	 * Builds the options in a fixed order (week, 1, 2 and 3 months, never) with a divider between
	 * rows. Each row gets a listener that saves its code, reports it to analytics and updates the
	 * selection. Finally the stored code is selected.
	 */
	private void createItems() {

		// load reminder
		SharedPreferences sp = getActivity().getSharedPreferences(
				"Operation_life_shared_Preferences", Context.MODE_PRIVATE);
		// Defaults to never when nothing has been saved yet.
		int reminder = sp.getInt(Consts.PREFS_KEY_NOTIFICATION_REMINDER,
				REMINDER_NEVER);

		// One shared params object gives every divider full width and a height of one pixel.
		LinearLayout.LayoutParams divideLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);

		// Ensures the container ends up holding exactly the rows and dividers built here, in this
		// order.
		mItemsContainer.removeAllViews();

		// option 1 week
		option1WeekRadioButton = new RadioButtonView(getActivity());
		// Labels are upper-cased in the default locale before display.
		option1WeekRadioButton.setText(getString(R.string.reminder_every_1_week).toUpperCase());
		mItemsContainer.addView(option1WeekRadioButton);

		option1WeekRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// commit() writes synchronously, so the choice persists even if the user leaves
				// without Next/Save; the alarm itself is rescheduled only in
				// setOnActionbarNextClick.
				SharedPreferences sp = getActivity().getSharedPreferences(
						"Operation_life_shared_Preferences", Context.MODE_PRIVATE);
				sp.edit().putInt(Consts.PREFS_KEY_NOTIFICATION_REMINDER,
						REMINDER_EVERY_1_WEEK).commit();

				// The analytics category is "Setup - Reminder" or "My Settings - Reminder", and
				// the option label is the action.
				FendaVikApplication.getInstance().sendGoogleAnEvent(
						getActivity(),
						(mIsFromSetup ? "Setup - " : "My Settings - ") + "Reminder", "Week",
						"Option Select");
				// Changes only the visible selection; no alarm is touched here.
				updateReminderUI(REMINDER_EVERY_1_WEEK);
			}
		});

		// divider
		View divide1 = new View(getActivity());
		divide1.setLayoutParams(divideLP);
		divide1.setBackgroundColor(getResources().getColor(R.color.background_beige));
		mItemsContainer.addView(divide1);

		// option 1 month
		option1MonthRadioButton = new RadioButtonView(getActivity());
		option1MonthRadioButton.setText(getString(R.string.reminder_every_1_month).toUpperCase());
		mItemsContainer.addView(option1MonthRadioButton);

		option1MonthRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"Operation_life_shared_Preferences", Context.MODE_PRIVATE);
				sp.edit().putInt(Consts.PREFS_KEY_NOTIFICATION_REMINDER,
						REMINDER_EVERY_1_MONTH).commit();

				FendaVikApplication.getInstance().sendGoogleAnEvent(
						getActivity(),
						(mIsFromSetup ? "Setup - " : "My Settings - ") + "Reminder", "1 month",
						"Option Select");
				updateReminderUI(REMINDER_EVERY_1_MONTH);
			}
		});

		// divider
		View divide2 = new View(getActivity());
		divide2.setLayoutParams(divideLP);
		divide2.setBackgroundColor(getResources().getColor(R.color.background_beige));
		mItemsContainer.addView(divide2);

		// option 2 months
		option2MonthRadioButton = new RadioButtonView(getActivity());
		option2MonthRadioButton.setText(getString(R.string.reminder_every_2_months).toUpperCase());
		mItemsContainer.addView(option2MonthRadioButton);

		option2MonthRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"Operation_life_shared_Preferences", Context.MODE_PRIVATE);
				sp.edit().putInt(Consts.PREFS_KEY_NOTIFICATION_REMINDER,
						REMINDER_EVERY_2_MONTHS).commit();

				FendaVikApplication.getInstance().sendGoogleAnEvent(
						getActivity(),
						(mIsFromSetup ? "Setup - " : "My Settings - ") + "Reminder", "2 months",
						"Option Select");
				updateReminderUI(REMINDER_EVERY_2_MONTHS);
			}
		});

		// divider
		View divide3 = new View(getActivity());
		divide3.setLayoutParams(divideLP);
		divide3.setBackgroundColor(getResources().getColor(R.color.background_beige));
		mItemsContainer.addView(divide3);

		// option 3 months
		option3MonthRadioButton = new RadioButtonView(getActivity());
		option3MonthRadioButton.setText(getString(R.string.reminder_every_3_months).toUpperCase());
		mItemsContainer.addView(option3MonthRadioButton);

		option3MonthRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"Operation_life_shared_Preferences", Context.MODE_PRIVATE);
				sp.edit().putInt(Consts.PREFS_KEY_NOTIFICATION_REMINDER,
						REMINDER_EVERY_3_MONTHS).commit();

				FendaVikApplication.getInstance().sendGoogleAnEvent(
						getActivity(),
						(mIsFromSetup ? "Setup - " : "My Settings - ") + "Reminder", "3 months",
						"Option Select");
				updateReminderUI(REMINDER_EVERY_3_MONTHS);
			}
		});

		// divider
		View divide4 = new View(getActivity());
		divide4.setLayoutParams(divideLP);
		divide4.setBackgroundColor(getResources().getColor(R.color.background_beige));
		mItemsContainer.addView(divide4);

		// option never
		optionNeverRadioButton = new RadioButtonView(getActivity());
		optionNeverRadioButton.setText(getString(R.string.reminder_never).toUpperCase());
		mItemsContainer.addView(optionNeverRadioButton);

		optionNeverRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"Operation_life_shared_Preferences", Context.MODE_PRIVATE);
				sp.edit().putInt(Consts.PREFS_KEY_NOTIFICATION_REMINDER,
						REMINDER_NEVER).commit();

				FendaVikApplication.getInstance().sendGoogleAnEvent(
						getActivity(),
						(mIsFromSetup ? "Setup - " : "My Settings - ") + "Reminder", "Never",
						"Option Select");
				// Choosing never here leaves any existing alarm in place until Next/Save runs
				// cancelAlarm.
				updateReminderUI(REMINDER_NEVER);
			}
		});

		// apply previous choice
		updateReminderUI(reminder);

		// set some margins
		((LinearLayout.LayoutParams) option1WeekRadioButton.getLayoutParams())
				.setMargins(0, 10, 0, 0);
	}

	/**
	 * Marks exactly one of the five buttons as selected and clears the rest; any unknown code
	 * falls through to the never button. It must not run before createItems, because it
	 * dereferences every button field.
	 */
	public void updateReminderUI(int reminder) {
		switch (reminder) {
		case REMINDER_EVERY_1_WEEK:
			option1WeekRadioButton.setSelected(true);
			option1MonthRadioButton.setSelected(false);
			option2MonthRadioButton.setSelected(false);
			option3MonthRadioButton.setSelected(false);
			optionNeverRadioButton.setSelected(false);
			break;
		case REMINDER_EVERY_1_MONTH:
			option1WeekRadioButton.setSelected(false);
			option1MonthRadioButton.setSelected(true);
			option2MonthRadioButton.setSelected(false);
			option3MonthRadioButton.setSelected(false);
			optionNeverRadioButton.setSelected(false);
			break;
		case REMINDER_EVERY_2_MONTHS:
			option1WeekRadioButton.setSelected(false);
			option1MonthRadioButton.setSelected(false);
			option2MonthRadioButton.setSelected(true);
			option3MonthRadioButton.setSelected(false);
			optionNeverRadioButton.setSelected(false);
			break;
		case REMINDER_EVERY_3_MONTHS:
			option1WeekRadioButton.setSelected(false);
			option1MonthRadioButton.setSelected(false);
			option2MonthRadioButton.setSelected(false);
			option3MonthRadioButton.setSelected(true);
			optionNeverRadioButton.setSelected(false);
			break;
		case REMINDER_NEVER:
		default:
			option1WeekRadioButton.setSelected(false);
			option1MonthRadioButton.setSelected(false);
			option2MonthRadioButton.setSelected(false);
			option3MonthRadioButton.setSelected(false);
			optionNeverRadioButton.setSelected(true);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Only the help button is handled here, since the option rows have their own
			// listeners. Any exception from the analytics call or the transition is printed and
			// swallowed.
			if (v == mHelpButton) {
				FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
						(mIsFromSetup ? "Setup - " : "My Settings - ") + "Reminder",
						"Need Help Now", "Option Select");
				startHelpFragmentWithAnimation();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean setOnActionbarNextClick() {
		// The cancel comes first so that switching to never leaves no pending alarm. For the other
		// choices setupAlarm then schedules a fresh one from the code already saved by the row
		// listener.
		cancelAlarm(getActivity());
		FendaVikApplication.getInstance().sendGoogleAnEvent(getActivity(),
				(mIsFromSetup ? "Setup - " : "My Settings - ") + "Reminder", "Next",
				"Option Select");
		setupAlarm(getActivity());
		// In setup, a flag records that this step is done before data collection opens; from
		// settings the screen just closes.
		if (mIsFromSetup) {
			SharedPreferences sp = getActivity().getSharedPreferences("Operation_life_shared_Preferences",
					Context.MODE_PRIVATE);
			sp.edit().putBoolean(Consts.PREFS_KEY_SETUP_REMINDER_NOTIFICATION, true)
					.commit();
			startFragment(new DataCollectionFragment());
		} else {
			popFragment();
		}
		return false;
	}

	// local notification (reminder)

	/** Setup local notification reminder. */
	public static void setupAlarm(Context context) {
		// Starting from the current moment keeps today's time of day in the reminder.
		Calendar calendar = Calendar.getInstance();
		long currentTime = System.currentTimeMillis();
		calendar.setTimeInMillis(currentTime);

		SharedPreferences sp = context.getSharedPreferences("Operation_life_shared_Preferences",
				Context.MODE_PRIVATE);
		int reminder = sp.getInt(Consts.PREFS_KEY_NOTIFICATION_REMINDER,
				REMINDER_NEVER);

		// Unknown codes are treated like never, because default shares that branch.
		switch (reminder) {
		default:
		case REMINDER_NEVER:
			// Passing null to putString removes the key, so setView hides the next-reminder text
			// afterwards.
			Log.i(LTAG, "Reminder is never");
			// don't set up an alarm, and clear the stored next reminder
			sp.edit().putString(Consts.PREFS_KEY_NEXT_REMINDER, null).commit();
			break;
		case REMINDER_EVERY_1_WEEK:
			Log.i(LTAG, "Reminder is every week");
			// add a week (7 days) to current calendar
			int repeatTimeWeek = calendar.get(Calendar.DAY_OF_YEAR) + 7;
			// Calendar is lenient by default, so a day past the year's end rolls over: day 362
			// plus 7 gives 369, which becomes day 4 of the next year in a 365-day year.
			calendar.set(Calendar.DAY_OF_YEAR, repeatTimeWeek);
			final Intent intentW = new Intent(context, AlarmReceiverService.class);
			// The request code and the AlarmReceiverService target must match cancelAlarm, or
			// the old alarm cannot be found. FLAG_UPDATE_CURRENT reuses an existing matching
			// PendingIntent.
			PendingIntent alarmIntentW = PendingIntent.getBroadcast(context,
					AlarmService.notificationID, intentW,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// The pattern gives the weekday name, day, month name, year and 12-hour time with an
			// AM/PM marker in the default locale; setView shows this exact text.
			SimpleDateFormat sdfw = new SimpleDateFormat("EEEE, d MMMM yyyy 'at' h:mm a");
			Log.i(LTAG, "Will remind at " + sdfw.format(calendar.getTime()));
			sp.edit()
					.putString(Consts.PREFS_KEY_NEXT_REMINDER,
							sdfw.format(calendar.getTime())).commit();
			AlarmManager managerw = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// A one-shot RTC_WAKEUP alarm on wall-clock time that can wake the device; nothing in
			// this method repeats it.
			managerw.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntentW);
			break;
		case REMINDER_EVERY_1_MONTH:
			// reminder is 1 here, so the offset is 1 * 30 = 30 days.
			Log.i(LTAG, "Reminder is every " + reminder + " months");
			// add a month (30 days) to current calendar
			int repeatTime = calendar.get(Calendar.DAY_OF_YEAR) + reminder
					* 30;
			// Example: day 300 plus 30 gives day 330 at the same time of day.
			calendar.set(Calendar.DAY_OF_YEAR, repeatTime);
			final Intent intent = new Intent(context, AlarmReceiverService.class);
			// It uses the same target and request code as the other branches and cancelAlarm, so
			// AlarmManager treats every reminder as one alarm, and a new set replaces an earlier
			// one.
			PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
					AlarmService.notificationID, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d MMMM yyyy 'at' h:mm a");
			Log.i(LTAG, "Will remind at " + sdf.format(calendar.getTime()));
			sp.edit()
					.putString(Consts.PREFS_KEY_NEXT_REMINDER,
							sdf.format(calendar.getTime())).commit();
			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
			break;
		case REMINDER_EVERY_2_MONTHS:
			Log.i(LTAG, "Reminder is every " + reminder + " months");
			// add two months (60 days) to current calendar
			repeatTime = calendar.get(Calendar.DAY_OF_YEAR)
					+ reminder * 30;
			// With reminder 2, day 300 plus 60 gives day 360; this branch differs from the
			// one-month branch only in the code that drives the multiplier.
			calendar.set(Calendar.DAY_OF_YEAR, repeatTime);
			final Intent intent2 = new Intent(context, AlarmReceiverService.class);
			PendingIntent alarmIntent2 = PendingIntent.getBroadcast(context,
					AlarmService.notificationID, intent2,
					PendingIntent.FLAG_UPDATE_CURRENT);
			SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, d MMMM yyyy 'at' h:mm a");
			Log.i(LTAG, "Will remind at " + sdf2.format(calendar.getTime()));
			sp.edit()
					.putString(Consts.PREFS_KEY_NEXT_REMINDER,
							sdf2.format(calendar.getTime())).commit();
			AlarmManager manager2 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			manager2.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent2);
			break;
		case REMINDER_EVERY_3_MONTHS:
			Log.i(LTAG, "Reminder is every " + reminder + " months");
			// add three months (90 days) to current calendar
			repeatTime = calendar.get(Calendar.DAY_OF_YEAR)
					+ reminder * 30;
			// With reminder 3, day 300 plus 90 gives 390, which lenient rollover turns into day 25
			// of the next year in a 365-day year.
			calendar.set(Calendar.DAY_OF_YEAR, repeatTime);
			final Intent intent3 = new Intent(context, AlarmReceiverService.class);
			PendingIntent alarmIntent3 = PendingIntent.getBroadcast(context,
					AlarmService.notificationID, intent3,
					PendingIntent.FLAG_UPDATE_CURRENT);
			SimpleDateFormat sdf3 = new SimpleDateFormat("EEEE, d MMMM yyyy 'at' h:mm a");
			Log.i(LTAG, "Will remind at " + sdf3.format(calendar.getTime()));
			sp.edit()
					.putString(Consts.PREFS_KEY_NEXT_REMINDER,
							sdf3.format(calendar.getTime())).commit();
			AlarmManager manager3 = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			manager3.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent3);
			break;
		}
	}

	/** Cancel local notification reminder. */
	public static void cancelAlarm(Context context) {
		// Must rebuild the same Intent target and request code as setupAlarm. Cancel matches
		// on these, not on extras.
		final Intent intent = new Intent(context, AlarmReceiverService.class);

		// FLAG_UPDATE_CURRENT returns the matching PendingIntent, creating one if none exists, so
		// no prior setupAlarm is needed; cancelling when nothing is scheduled has no effect.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context,
				AlarmService.notificationID, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		manager.cancel(alarmIntent);
		Log.e(LTAG, "Cancelled previous reminder");
	}

	// menus

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first leaves only the items inflated from menu_next_done.
		menu.clear();
		inflater.inflate(R.menu.menu_next_done, menu);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		try {
			if (mIsFromSetup) {
				// Item 0 reads Next in setup and Save otherwise. If the menu has no item 0, the
				// exception is printed and the title stays as inflated.
				menu.getItem(0).setTitle(getString(R.string.next));
			} else {
				menu.getItem(0).setTitle(getString(R.string.save));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
