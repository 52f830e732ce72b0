/*
 * Holds the fixed, ordered learning path as a static array of ten lessons. Each lesson has a
 * title, a one-line focus, numbered practice steps and a question to discuss while parked. The
 * array index is each lesson's identity. MainActivity saves completion under the key "lesson" plus
 * the index and treats index 0 as the free lesson. It shows lesson i to the user as number i + 1.
 * Reordering, inserting or removing entries therefore moves saved progress onto different lessons
 * and changes which lesson is free.
 */
package com.obmeto.app;

/**
 * Package-private and never instantiated, so only code in com.obmeto.app reads the path, through
 * the static PATH array.
 */
final class Lessons {
  /**
   * Never called; it stops anyone creating instances of a class that only carries static data.
   */
  private Lessons() {
  }

  /**
   * One lesson's text. MainActivity shows focus under the title, shows steps in array order with
   * 1-based numbers, and shows prompt under a "Talk it through while parked" heading. The record
   * accessor steps() returns the stored array itself, not a copy, so every caller shares the same
   * array. MainActivity only reads it.
   */
  record Lesson(String title, String focus, String[] steps, String prompt) {
  }

  /**
   * The order here is the order on the learning-path screen. PATH.length drives the "N of 10
   * lessons completed" count, the "LESSON n OF 10" header and the check that hides "Next lesson"
   * after the final entry, so these update by themselves when entries are added. Index 0, "Vehicle
   * orientation", is always readable without membership.
   */
  static final Lesson[] PATH = {
      new Lesson(
          "Vehicle orientation",
          "Get comfortable with the car before your first practice drive.",
          new String[] {
              "With your coach, choose a legal, permitted practice location. Start parked with the parking brake set.",
              "Adjust the seat and mirrors so you can reach the pedals comfortably and check around the vehicle. Buckle up.",
              "With the car secured, point out the brake, accelerator, gear selector, parking brake, turn signals and hazard lights.",
              "Agree on a short cue to pause practice. Review the controls again if either of you feels rushed."
          },
          "Ask your coach to name three controls. Can you find and explain each one while parked?"),

      new Lesson(
          "Smooth starts and stops",
          "Practice moving a short distance at low speed with your coach.",
          new String[] {
              "Choose a quiet, permitted practice area with clear space around the vehicle.",
              "Check around the car and follow your coach’s direction. Practice one gentle start followed by a gradual stop.",
              "Repeat with room to spare. After parking, talk about what made the stop feel smooth."
          },
          "Which part felt easier after repeating it?"),

      new Lesson(
          "Steering and turns",
          "Practice smooth steering on a simple route.",
          new String[] {
              "Choose a clear, low-speed practice area. Agree on a route with your coach before moving.",
              "Look along the intended path, check the area around you and slow before turning.",
              "Practice left and right turns. Park before discussing how well you stayed on your intended path."
          },
          "Where were you looking as you entered the turn?"),

      new Lesson(
          "Backing and parking",
          "Build a consistent routine for low-speed maneuvers.",
          new String[] {
              "Begin with open spaces and no nearby traffic. Survey the area before moving.",
              "Check for people and obstacles around the vehicle throughout the maneuver. Use mirrors and cameras as aids.",
              "Go slowly and stop when your view is blocked or you need fresh guidance from your coach."
          },
          "What could you see directly, and what needed another check?"),

      new Lesson(
          "Signs and intersections",
          "Recognize what an intersection asks of you.",
          new String[] {
              "While parked, review the signs and signals you expect to encounter with your coach.",
              "Choose a suitable low-traffic route. Identify the control for each intersection as you approach.",
              "After parking, discuss one intersection and the observations that guided your choices."
          },
          "Who else could have entered the intersection while you waited?"),

      new Lesson(
          "Lane position and changes",
          "Plan a lane change with time to observe.",
          new String[] {
              "Review local rules and practice with your coach on a suitable road once basic control is consistent.",
              "Check traffic, signal when required and check the relevant blind spot before moving.",
              "Wait if a safe gap is unavailable. Debrief while parked."
          },
          "What told you that you had enough space?"),

      new Lesson(
          "Sharing the road",
          "Give yourself time to notice people around the vehicle.",
          new String[] {
              "Pick a route that matches your current skills. Discuss where people walking or cycling may be harder to see.",
              "Scan near crossings, driveways and parked cars. Adjust your speed and leave safe space.",
              "After parking, discuss where slowing down earlier helped you see more."
          },
          "What was one place where your view was limited?"),

      new Lesson(
          "Merging and higher speeds",
          "Prepare for higher-speed traffic with your coach.",
          new String[] {
              "Review the route and local rules while parked. Start only when you and your coach agree you are ready.",
              "Look ahead early and identify a safe gap. Follow signs and markings as you join traffic.",
              "Keep suitable following space once established. Discuss one merge after parking."
          },
          "Where did you first start looking for a gap?"),

      new Lesson(
          "Changing conditions",
          "Decide when to adjust your practice plan.",
          new String[] {
              "While parked, check visibility, weather and traffic with your coach.",
              "Pick conditions you can manage. Leave more space and use a speed appropriate for the conditions.",
              "End or postpone the session if conditions exceed what you can manage comfortably."
          },
          "What would tell you it was time to end practice?"),

      new Lesson(
          "Road-test readiness",
          "Build a practice plan from your strongest and weakest skills.",
          new String[] {
              "Review the official test requirements for your location with your coach.",
              "Choose a short practice route that includes skills you have already worked on.",
              "After parking, note one skill you can perform consistently and one to repeat before your test."
          },
          "What would make your next practice session most useful?")
  };
}
