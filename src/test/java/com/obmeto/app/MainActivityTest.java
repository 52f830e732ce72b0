/*
 * Robolectric tests that launch MainActivity through its launcher intent and drive its screens by
 * finding TextViews by their exact text. Each test calls launch first, which sets the controller
 * and activity fields that every helper reads. click then idles the main looper, so work the click
 * posted has run before the next assertion. Saved progress is read straight from the "practice"
 * SharedPreferences. The billing client on the classpath always answers BILLING_UNAVAILABLE, so
 * every test sees the unpaid preview status and locked paid lessons.
 */
package com.obmeto.app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * Status text of the membership screen while billing is unavailable. Tests blank it and wait for
   * it to reappear, which proves a new membership check ran.
   */
  private static final String PREVIEW = "Subscriptions are unavailable in this preview build.";

  /**
   * Same application context the activity uses, so preferences opened here are the ones the app
   * writes.
   */
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Reassigned by every launch, so helpers always act on the latest activity. After
   * controller.recreate the test must refresh activity itself.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  /** Starts MainActivity the way the launcher does, from the manifest's MAIN/LAUNCHER entry. */
  private Intent launch(Bundle state) {
    Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    controller = Robolectric.buildActivity(MainActivity.class, intent);
    // setup runs create, start, postCreate, resume and visible. The Bundle form also passes the
    // state to onCreate and onRestoreInstanceState, as after the process is killed.
    controller = state == null ? controller.setup() : controller.setup(state);
    activity = controller.get();
    return intent;
  }

  /**
   * Depth-first walk in layout order that collects every TextView, including Buttons and EditTexts
   * because they extend TextView; field depends on this order.
   */
  private List<TextView> views(View view, List<TextView> found) {
    if (view instanceof TextView text) found.add(text);
    if (view instanceof ViewGroup group) {
      for (int i = 0; i < group.getChildCount(); i++) views(group.getChildAt(i), found);
    }
    return found;
  }

  private List<TextView> onScreen() {
    return views(activity.getWindow().getDecorView(), new ArrayList<>());
  }

  /**
   * Returns the first exact match in tree order; a missing text fails the test with that text in
   * the message.
   */
  private TextView find(String text) {
    for (TextView view : onScreen()) {
      if (view.getText().toString().equals(text)) return view;
    }
    throw new AssertionError("Not on screen: " + text);
  }

  private boolean shows(String text) {
    return onScreen().stream()
        .anyMatch(view -> view.getText().toString().equals(text));
  }

  /**
   * performClick runs the listener at once, and idling the main looper then runs anything it
   * posted before the caller asserts.
   */
  private void click(String text) {
    find(text).performClick();
    shadowOf(getMainLooper()).idle();
  }

  /**
   * The index counts only EditTexts across the whole window: on the practice screen 0 is the
   * minutes field and 1 the note.
   */
  private EditText field(int index) {
    return (EditText) onScreen().stream()
        .filter(view -> view instanceof EditText).toList().get(index);
  }

  /**
   * Same file name the app saves to, so tests can seed or inspect its progress directly.
   */
  private SharedPreferences data() {
    return context.getSharedPreferences("practice", Context.MODE_PRIVATE);
  }

  @Test
  public void startsFromLauncherIntentOnHome() {
    Intent intent = launch(null);
    assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
    // The manifest's application icon must be the ObmeTo drawable, and that drawable must load.
    assertEquals(R.drawable.ic_obmeto, activity.getApplicationInfo().icon);
    assertNotNull(activity.getDrawable(R.drawable.ic_obmeto));
    for (String text : new String[] {"ObmeTo", "Start free lesson",
        "0 of 10 lessons completed · 0 practice minutes", "View learning path",
        "Log a practice session", "Home", "Lessons", "Practice", "Plan",
        "Use ObmeTo while parked. Practice with a qualified supervising driver and follow local rules."}) {
      assertTrue(text, shows(text));
    }
    // The first child of the content frame is the layout root. Sending it system-bar insets of 40
    // top and 30 bottom must become the same padding, which proves the activity applies insets to
    // it.
    View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    root.dispatchApplyWindowInsets(new WindowInsets.Builder()
        .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 40, 0, 30)).build());
    assertEquals(40, root.getPaddingTop());
    assertEquals(30, root.getPaddingBottom());
    System.out.println("Started " + activity.getComponentName().flattenToShortString()
        + " from " + intent + ": " + find("0 of 10 lessons completed · 0 practice minutes").getText());
  }

  @Test
  public void learningPathOpensLessonOneAndSendsPaidLessonsToThePlan() {
    launch(null);
    click("View learning path");
    assertTrue(shows("1  Vehicle orientation · Free"));
    assertTrue(shows("10  Road-test readiness · Membership"));
    // While unpaid, a Membership lesson opens the membership screen instead of the lesson.
    click("2  Smooth starts and stops · Membership");
    assertTrue(shows("ObmeTo membership"));
    // The Lessons tab goes back to the list; lesson 1 is free, so it opens.
    click("Lessons");
    click("1  Vehicle orientation · Free");
    assertTrue(shows("LESSON 1 OF 10"));
  }

  @Test
  public void markingLessonCompleteIsSavedAndCountedAfterRestart() {
    launch(null);
    click("Start free lesson");
    for (String text : new String[] {"LESSON 1 OF 10", "Vehicle orientation",
        "Get comfortable with the car before your first practice drive.",
        "4. Agree on a short cue to pause practice. Review the controls again if either of you feels rushed.",
        "Ask your coach to name three controls. Can you find and explain each one while parked?"}) {
      assertTrue(text, shows(text));
    }
    // Once marked, the button gives way to a completed label, and a membership link appears.
    click("Mark complete");
    assertTrue(shows("Lesson completed"));
    assertFalse(shows("Mark complete"));
    click("Explore membership");
    assertTrue(shows("ObmeTo membership"));
    // Destroying the activity and launching a new one proves that completion comes from saved
    // preferences: home then counts 1 of 10, and its start button reads Revisit Lesson 1.
    controller.pause().stop().destroy();

    launch(null);
    assertTrue(shows("1 of 10 lessons completed · 0 practice minutes"));
    click("Revisit Lesson 1");
    click("All lessons");
    assertTrue(shows("1  Vehicle orientation · Completed"));
  }

  @Test
  public void practiceLogAddsMinutesAndPutsNewestEntryFirst() {
    launch(null);
    click("Log a practice session");
    field(0).setText("30");
    // The padding checks that spaces around the note are trimmed before it is shown.
    field(1).setText("  Smooth stops  ");
    click("Save session");
    assertEquals("Practice saved", ShadowToast.getTextOfLatestToast());
    // The note is not typed again, and the 45 min entry shows none, so an earlier note does not
    // carry over.
    field(0).setText("45");
    click("Save session");
    String date = DateFormat.getDateInstance().format(new Date());
    assertTrue(shows("75 total practice minutes"));
    // Entries list newest first, separated by a blank line, and a note goes on the line below its
    // entry; 30 + 45 gives the 75 total.
    assertTrue(shows(date + " · 45 min\n\n" + date + " · 30 min\nSmooth stops"));
  }

  @Test
  public void practiceLogRejectsEmptyAndOutOfRangeMinutes() {
    launch(null);
    click("Log a practice session");
    // An empty value and 601 both lie outside 1–600, so each must set the field error.
    for (String bad : new String[] {"", "601"}) {
      field(0).setText(bad);
      click("Save session");
      assertEquals("Enter 1–600 minutes.", field(0).getError().toString());
    }
    // No toast and empty preferences prove that neither attempt saved anything.
    assertNull(ShadowToast.getTextOfLatestToast());
    assertTrue(data().getAll().isEmpty());
  }

  @Test
  public void membershipScreenShowsStatusAndRestoreChecksAgain() {
    launch(null);
    click("Plan");
    assertTrue(shows("Lesson 1 is free and requires no payment. Membership unlocks Lessons 2–10."));
    assertTrue(shows("Planned U.S. price: $1.99 per month."));
    // The subscribe button stays hidden, and its text shows null as the price because product
    // details come back empty.
    assertEquals(View.GONE, find("Subscribe · null/month").getVisibility());
    // The status is blanked first, so only a fresh check started by Restore purchases can write it
    // back.
    find(PREVIEW).setText("");
    click("Restore purchases");
    assertTrue(shows(PREVIEW));
    click("Open free lesson");
    assertTrue(shows("LESSON 1 OF 10"));
  }

  @Test
  public void linksOpenPlayAndEmailOrSayNoAppIsThere() {
    launch(null);
    click("Plan");
    click("Manage Google Play subscription");
    // getNextStartedActivity also removes the intent, so the next call sees only the email intent.
    Intent play = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, play.getAction());
    assertEquals(Uri.parse("https://play.google.com/store/account/subscriptions"
        + "?sku=obmeto_monthly&package=com.obmeto.app"), play.getData());
    click("Email ObmeTo");
    Intent mail = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals(Uri.parse("mailto:info@support.example"), mail.getData());
    // With checkActivities on, startActivity fails for intents that no activity resolves, so the
    // second email click reaches the app's no-app toast.
    shadowOf(activity.getApplication()).checkActivities(true);
    click("Email ObmeTo");
    assertEquals("No app is available to open this link.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void privacyDialogAndClearingDataOnlyWhenConfirmed() {
    // Three keys are seeded, so a cancelled clear shows up as the count staying at 3.
    data().edit().putBoolean("lesson0", true).putLong("minutes", 30).putString("history", "x").commit();
    launch(null);
    click("Plan");
    click("Android privacy information");
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertEquals("Android privacy", shadowOf(dialog).getTitle().toString());
    assertTrue(shadowOf(dialog).getMessage().toString()
        .startsWith("Lesson progress and practice notes stay on this device."));
    dialog.dismiss();
    click("Clear local practice and progress");
    // Dialog buttons are clicked directly rather than through click, so the looper is idled by
    // hand.
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    shadowOf(getMainLooper()).idle();
    assertEquals(3, data().getAll().size());
    click("Clear local practice and progress");
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(getMainLooper()).idle();
    // Confirming removes every key, and home then counts zero again.
    assertTrue(data().getAll().isEmpty());
    click("Home");
    assertTrue(shows("0 of 10 lessons completed · 0 practice minutes"));
  }

  @Test
  public void recreationRestoresScreenAndLessonButNotALockedLesson() {
    launch(null);
    click("Start free lesson");
    // recreate saves state into a new instance; activity is refreshed because the helpers read it.
    controller.recreate();
    activity = controller.get();
    assertTrue(shows("LESSON 1 OF 10"));

    Bundle state = new Bundle();
    // Lesson index 4 is Lesson 5, a paid lesson, so the restore must open membership instead.
    state.putString("screen", "lesson");
    state.putInt("lesson", 4);
    launch(state);
    assertTrue(shows("ObmeTo membership"));
    assertFalse(shows("LESSON 5 OF 10"));

    // The lesson key is still 4, but an unknown screen name falls back to home.
    state.putString("screen", "unknown");
    launch(state);
    assertTrue(shows("Start free lesson"));
  }

  @Test
  public void membershipIsCheckedOnResumeAndEveryTwoMinutesUntilPause() {
    launch(null);
    click("Plan");
    TextView status = find(PREVIEW);
    // Each two-minute idle fires one periodic check, which writes back the blanked status.
    for (int tick = 0; tick < 2; tick++) {
      status.setText("");
      shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2));
      assertEquals(PREVIEW, status.getText().toString());
    }
    // While paused the timer must not run: four minutes pass and the text stays blank.
    controller.pause();
    status.setText("");
    shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(4));
    assertEquals("", status.getText().toString());
    // Resume checks at once, with no wait.
    controller.resume();
    assertEquals(PREVIEW, status.getText().toString());

    // After destroy, the old view's Restore button no longer rewrites the status.
    controller.pause().stop().destroy();
    status.setText("");
    find("Restore purchases").performClick();
    assertEquals("", status.getText().toString());
  }

  @Test
  public void billingAnswersUnpaidSoPaidLessonsStayLocked() {
    launch(null);
    click("View learning path");
    // Lesson 5 is paid, so the unpaid answer routes it to membership with no subscribe button.
    click("5  Signs and intersections · Membership");
    assertTrue(shows(PREVIEW));
    assertEquals(View.GONE, find("Subscribe · null/month").getVisibility());
  }
}
