/*
 * Builds the whole app interface in code inside one activity: a brand header, a scrolling page and
 * a four-tab bar, with the page content picked by the screen string. Every navigation or data
 * change calls render, which throws away and rebuilds the entire view tree. The only widgets ever
 * updated in place are the membership status label and the buy button. Lesson flags, total minutes
 * and session history live in the "practice" preferences file. Lessons after index 0 open only
 * when billing.canReadPaid() is true. Billing callbacks and a two-minute foreground timer both go
 * through billingChanged, which refreshes the plan widgets or re-renders when access has changed.
 */
package com.obmeto.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public final class MainActivity extends Activity {
  private static final int GREEN = 0xff15352b;
  private static final int LIME = 0xffc9f77e;
  private static final int PAPER = 0xfff3f5ed;
  private static final int MUTED = 0xff455c50;

  /**
   * Holds one boolean per lesson under "lesson" plus its index, a long "minutes" total and a
   * "history" string with the newest entry first.
   */
  private SharedPreferences data;
  private PlayAccess billing;
  private LinearLayout page;
  /**
   * These two are set only while the plan screen is built. render nulls them first, so a non-null
   * value tells billingChanged that the plan widgets are on screen.
   */
  private TextView billingStatus;
  private Button buyButton;
  /**
   * One of "home", "lessons", "lesson", "practice" or "plan". It is saved across recreation, and
   * any other value falls through to the home screen.
   */
  private String screen = "home";
  /**
   * Index into Lessons.PATH used by the lesson screen and its buttons.
   */
  private int selectedLesson;
  /**
   * Access value the last render was built with; billingChanged compares against it to notice that
   * access has changed.
   */
  private boolean renderedPaidAccess;
  /**
   * Bound to the main looper, so renewAccess runs on the UI thread where it may touch views.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  // Re-checks membership every two minutes while the activity is in the foreground.
  private final Runnable renewAccess = new Runnable() {
    @Override
    public void run() {
      // Applies the current billing state first, then asks for a refresh. The constructor was
      // given billingChanged as its callback.
      billingChanged();
      billing.refresh();
      // Re-posting from inside run keeps the loop alive until onPause removes the pending post.
      handler.postDelayed(this, 120_000L);
    }
  };

  @Override
  public void onCreate(Bundle state) {
    super.onCreate(state);
    // Requests dark status-bar icons to suit the light PAPER background.
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    data = getSharedPreferences("practice", MODE_PRIVATE);
    billing = new PlayAccess(this, this::billingChanged);
    // State exists only after recreation, so a fresh launch stays on the home screen.
    if (state != null) {
      screen = state.getString("screen", "home");
      selectedLesson = state.getInt("lesson", 0);
    }
    render();
  }

  @Override
  protected void onResume() {
    super.onResume();
    billing.refresh();
    // Pairs with removeCallbacks in onPause, so the loop runs only while the activity is in the
    // foreground.
    handler.postDelayed(renewAccess, 120_000L);
  }

  @Override
  protected void onPause() {
    handler.removeCallbacks(renewAccess);
    super.onPause();
  }

  @Override
  protected void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    state.putString("screen", screen);
    state.putInt("lesson", selectedLesson);
  }

  @Override
  protected void onDestroy() {
    billing.close();
    super.onDestroy();
  }

  private void open(String destination) {
    screen = destination;
    render();
  }

  private void render() {
    // Snapshot taken before any content is built, so later access changes can be detected against
    // what was drawn.
    renderedPaidAccess = billing.canReadPaid();
    billingStatus = null;
    buyButton = null;
    LinearLayout root = column();
    root.setBackgroundColor(PAPER);
    // Keep content clear of the system bars and display cutouts.
    root.setOnApplyWindowInsetsListener((view, insets) -> {
      // From API 30 on, the padding covers the system bars and display cutouts. Older releases use
      // the system-window inset getters.
      if (Build.VERSION.SDK_INT >= 30) {
        Insets bars = insets.getInsets(WindowInsets.Type.systemBars()
            | WindowInsets.Type.displayCutout());
        view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
        return insets;
      }
      view.setPadding(insets.getSystemWindowInsetLeft(),
          insets.getSystemWindowInsetTop(),
          insets.getSystemWindowInsetRight(),
          insets.getSystemWindowInsetBottom());
      return insets;
    });
    // Bar colors are set only below API 35.
    if (Build.VERSION.SDK_INT < 35) {
      getWindow().setStatusBarColor(PAPER);
      getWindow().setNavigationBarColor(Color.BLACK);
    }

    TextView brand = label("ObmeTo", 23, GREEN, true);
    brand.setPadding(dp(22), dp(12), dp(22), dp(12));
    root.addView(brand);
    ScrollView scroll = new ScrollView(this);
    scroll.setFillViewport(true);
    // The width fills the row. Height 0 with weight 1 gives the scroll all space between the brand
    // and the tab bar.
    root.addView(scroll, new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    page = column();
    page.setPadding(dp(20), dp(6), dp(20), dp(24));
    scroll.addView(page);

    LinearLayout nav = new LinearLayout(this);
    nav.setPadding(dp(8), dp(4), dp(8), dp(6));
    String[] destinations = {"home", "lessons", "practice", "plan"};
    for (String destination : destinations) {
      // Builds the tab label by capitalising the first letter, so "practice" becomes "Practice". A
      // tab is drawn as primary when it matches screen, so the "lesson" screen highlights no tab.
      Button tab = button(destination.equals("home")
              ? "Home"
              : destination.substring(0, 1).toUpperCase(Locale.US)
              + destination.substring(1),
          screen.equals(destination),
          () -> open(destination));
      tab.setPadding(dp(4), dp(4), dp(4), dp(4));
      tab.setTextSize(13);
      // Width 0 with weight 1 splits the bar into four equal slots.
      LinearLayout.LayoutParams slot = new LinearLayout.LayoutParams(
          0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
      slot.setMargins(dp(3), 0, dp(3), 0);
      nav.addView(tab, slot);
    }
    root.addView(nav);
    setContentView(root);

    // The page column already exists at this point, so each show method only appends views to it.
    switch (screen) {
      case "lessons" -> showLessons();
      case "lesson" -> showLesson();
      case "practice" -> showPractice();
      case "plan" -> showPlan();
      default -> showHome();
    }
  }

  private void showHome() {
    LinearLayout hero = column();
    hero.setBackground(shape(GREEN));
    hero.setPadding(dp(20), dp(22), dp(20), dp(20));
    hero.addView(label("SUPERVISED DRIVING PRACTICE", 12, LIME, true));
    hero.addView(label("Your next mile\nstarts here.", 37, Color.WHITE, true));
    hero.addView(label(
        "Build confidence one practice session at a time.", 17, Color.WHITE,
        false));
    addButton(hero, done(0) ? "Revisit Lesson 1" : "Start free lesson",
        true, () -> show(0));
    page.addView(hero);
    heading("Your progress");
    // Counts completed lessons by checking each index's flag, so the total can never be more than
    // PATH.length.
    int count = 0;
    for (int i = 0; i < Lessons.PATH.length; i++) {
      if (done(i)) {
        count++;
      }
    }
    paragraph(count + " of " + Lessons.PATH.length
        + " lessons completed · " + data.getLong("minutes", 0)
        + " practice minutes");
    addButton(page, "View learning path", false, () -> open("lessons"));
    addButton(page, "Log a practice session", false, () -> open("practice"));
    paragraph("Use ObmeTo while parked. Practice with a qualified supervising driver and follow local rules.");
  }

  private void showLessons() {
    heading("Learning path");
    paragraph("Start with vehicle orientation and build toward road-test readiness.");
    for (int i = 0; i < Lessons.PATH.length; i++) {
      // Copied into a per-iteration local because the click lambda needs an effectively final
      // value.
      int lesson = i;
      // A suffix is chosen in order: completed first, then free for index 0, then blank with
      // access or " · Membership" without it. For example, index 3 unfinished without access gives
      // "4  Backing and parking · Membership".
      String state = done(i)
          ? " · Completed"
          : i == 0 ? " · Free"
              : billing.canReadPaid() ? "" : " · Membership";
      addButton(page, (i + 1) + "  " + Lessons.PATH[i].title() + state,
          i == 0, () -> show(lesson));
    }
  }

  private void show(int lesson) {
    selectedLesson = lesson;
    // A locked lesson opens the plan screen instead, but selectedLesson still records which lesson
    // was asked for.
    open(lesson == 0 || billing.canReadPaid() ? "lesson" : "plan");
  }

  private void showLesson() {
    // Checked again because a restored state, or access lost since navigation, can land here on a
    // paid lesson. The plan is drawn while screen stays "lesson".
    if (selectedLesson > 0 && !billing.canReadPaid()) {
      showPlan();
      return;
    }
    Lessons.Lesson lesson = Lessons.PATH[selectedLesson];
    paragraph("LESSON " + (selectedLesson + 1) + " OF "
        + Lessons.PATH.length);
    heading(lesson.title());
    paragraph(lesson.focus());
    heading("Practice steps");
    for (int i = 0; i < lesson.steps().length; i++) {
      paragraph((i + 1) + ". " + lesson.steps()[i]);
    }
    heading("Talk it through while parked");
    paragraph(lesson.prompt());
    if (!done(selectedLesson)) {
      addButton(page, "Mark complete", true, () -> {
        // Checked again at click time because access may have changed since the page was rendered.
        if (selectedLesson > 0 && !billing.canReadPaid()) {
          open("plan");
          return;
        }
        data.edit().putBoolean("lesson" + selectedLesson, true).apply();
        render();
      });
    } else {
      paragraph("Lesson completed");
      if (selectedLesson + 1 < Lessons.PATH.length) {
        // Without access, show(1) would route to the plan screen, so the label says so.
        addButton(page, selectedLesson == 0 && !billing.canReadPaid()
                ? "Explore membership"
                : "Next lesson",
            true,
            () -> show(selectedLesson + 1));
      }
    }
    addButton(page, "All lessons", false, () -> open("lessons"));
  }

  private void showPractice() {
    heading("Practice log");
    paragraph("Park before logging. Your entries are stored on this device.");
    paragraph(data.getLong("minutes", 0) + " total practice minutes");
    EditText minutes = new EditText(this);
    minutes.setHint("Minutes practiced (1–600)");
    minutes.setInputType(InputType.TYPE_CLASS_NUMBER);
    page.addView(minutes);
    EditText reflection = new EditText(this);
    reflection.setHint("What went well? What will you repeat?");
    reflection.setInputType(InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
        | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    reflection.setFilters(
        new InputFilter[] {new InputFilter.LengthFilter(500)});
    page.addView(reflection);
    addButton(page, "Save session", true, () -> {
      int value;
      try {
        // Empty text, or digits too large for an int, throw NumberFormatException and become 0.
        // The range check then rejects them, as it does "700".
        value = Integer.parseInt(minutes.getText().toString());
      } catch (NumberFormatException invalid) {
        value = 0;
      }
      if (value < 1 || value > 600) {
        minutes.setError("Enter 1–600 minutes.");
        return;
      }
      // Each entry reads as the date in the default locale, then " · 45 min", then the optional
      // note on its own line.
      String line = DateFormat.getDateInstance().format(new Date())
          + " · " + value + " min";
      String note = reflection.getText().toString().trim();
      if (!note.isEmpty()) {
        line += "\n" + note;
      }
      // The new value is added to the stored total, so 30 stored plus 45 gives 75. The entry is
      // put before older history with a blank line between entries.
      data.edit()
          .putLong("minutes", data.getLong("minutes", 0) + value)
          .putString("history", line + "\n\n"
              + data.getString("history", ""))
          .apply();
      Toast.makeText(this, "Practice saved", Toast.LENGTH_SHORT).show();
      // Rebuilding clears both input fields and shows the new total and history.
      render();
    });
    String history = data.getString("history", "");
    if (!history.isEmpty()) {
      heading("Session history");
      // Trimming removes the blank-line separator left after the oldest entry.
      paragraph(history.trim());
    }
  }

  private void showPlan() {
    heading("ObmeTo membership");
    paragraph("Lesson 1 is free and requires no payment. Membership unlocks Lessons 2–10.");
    paragraph("The monthly subscription renews automatically until canceled in Google Play. After cancellation, access continues through the current paid period.");
    // Created empty; billingChanged at the end of this method fills it in.
    billingStatus = label("", 15, MUTED, false);
    page.addView(billingStatus);
    buyButton = addButton(page, "Subscribe", true, billing::buy);
    addButton(page, "Restore purchases", false, billing::refresh);
    addButton(page, "Manage Google Play subscription", false,
        () -> link("https://play.google.com/store/account/subscriptions?sku="
            + PlayAccess.PRODUCT + "&package=" + getPackageName()));
    addButton(page, "Open free lesson", false, () -> show(0));
    // The price paragraph appears only while VERIFICATION_URL is empty.
    if (BuildConfig.VERIFICATION_URL.isEmpty()) {
      paragraph("Planned U.S. price: $1.99 per month.");
    }
    heading("Support and privacy");
    addButton(page, "Email ObmeTo", false,
        () -> link("mailto:info@support.example"));
    if (!BuildConfig.PRIVACY_URL.isEmpty()) {
      addButton(page, "Privacy policy", false,
          () -> link(BuildConfig.PRIVACY_URL));
    }
    addButton(page, "Android privacy information", false, () ->
        new AlertDialog.Builder(this)
            .setTitle("Android privacy")
            .setMessage("Lesson progress and practice notes stay on this device. For paid access, the app sends the Google Play purchase token to ObmeTo for verification. Google Play handles payment details. Clear local data below to delete practice and progress.")
            .setPositiveButton("Close", null)
            .show());
    addButton(page, "Clear local practice and progress", false,
        () -> new AlertDialog.Builder(this)
            .setTitle("Delete local practice and progress?")
            .setMessage("This removes lesson completion and all practice entries from this device.")
            .setNegativeButton("Keep data", null)
            .setPositiveButton("Delete data", (dialog, which) -> {
              // clear() removes every key in the "practice" file: lesson flags, minutes and
              // history. render then shows zero progress.
              data.edit().clear().apply();
              render();
            })
            .show());
    // Fills the status label and buy button now that they exist.
    billingChanged();
  }

  private void billingChanged() {
    if (billingStatus != null) {
      // On the plan screen, a null price hides the buy button. Its label shows the active state or
      // the monthly price, and canBuy decides whether it can be tapped.
      billingStatus.setText(billing.status);
      String price = billing.price();
      buyButton.setVisibility(price == null ? View.GONE : View.VISIBLE);
      buyButton.setText(billing.canReadPaid()
          ? "Membership active"
          : "Subscribe · " + price + "/month");
      buyButton.setEnabled(billing.canBuy());
    } else if (renderedPaidAccess != billing.canReadPaid()
        && ("lessons".equals(screen)
            || "lesson".equals(screen) && selectedLesson > 0)) {
      render();
    }
  }

  private boolean done(int lesson) {
    // A missing key reads as false, so new or cleared data shows no lessons completed.
    return data.getBoolean("lesson" + lesson, false);
  }

  private void link(String uri) {
    try {
      // Email links use ACTION_SENDTO, which goes to mail apps; every other URI uses ACTION_VIEW.
      startActivity(new Intent(uri.startsWith("mailto:")
          ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, Uri.parse(uri)));
    } catch (ActivityNotFoundException missing) {
      Toast.makeText(this, "No app is available to open this link.",
          Toast.LENGTH_LONG).show();
    }
  }

  private void heading(String text) {
    page.addView(label(text, 24, GREEN, true));
  }

  private void paragraph(String text) {
    page.addView(label(text, 16, MUTED, false));
  }

  private TextView label(String text, int size, int color, boolean bold) {
    TextView view = new TextView(this);
    view.setText(text);
    view.setTextSize(size);
    view.setTextColor(color);
    view.setPadding(0, dp(8), 0, dp(8));
    if (bold) {
      view.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
    }
    return view;
  }

  private Button addButton(LinearLayout parent, String text,
      boolean primary, Runnable click) {
    Button view = button(text, primary, click);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    // Full-width buttons stacked with an 8dp gap above each one.
    params.topMargin = dp(8);
    parent.addView(view, params);
    return view;
  }

  private Button button(String text, boolean primary, Runnable click) {
    Button button = new Button(this);
    button.setAllCaps(false);
    button.setText(text);
    button.setTextSize(15);
    button.setMinHeight(dp(48));
    button.setTextColor(GREEN);
    button.setBackground(shape(primary ? LIME : Color.WHITE));
    button.setPadding(dp(12), dp(10), dp(12), dp(10));
    // Adapts the View click listener to a plain Runnable so callers can pass lambdas and method
    // references.
    button.setOnClickListener(view -> click.run());
    return button;
  }

  private GradientDrawable shape(int color) {
    GradientDrawable shape = new GradientDrawable();
    shape.setColor(color);
    shape.setCornerRadius(dp(16));
    return shape;
  }

  private LinearLayout column() {
    LinearLayout layout = new LinearLayout(this);
    layout.setOrientation(LinearLayout.VERTICAL);
    return layout;
  }

  private int dp(int value) {
    // Converts density-independent units to rounded pixels; for example 16 at density 2.75 gives
    // 44.
    return Math.round(value * getResources().getDisplayMetrics().density);
  }
}
