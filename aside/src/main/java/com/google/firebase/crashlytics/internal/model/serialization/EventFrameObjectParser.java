/*
 * Adapts CrashlyticsReportJsonTransform.parseEventFrame to the ObjectParser interface through one
 * shared instance, INSTANCE.
 */
package com.google.firebase.crashlytics.internal.model.serialization;

import android.util.JsonReader;

import java.io.IOException;

public final class EventFrameObjectParser implements CrashlyticsReportJsonTransform.ObjectParser {
  public static final EventFrameObjectParser INSTANCE = new EventFrameObjectParser();

  /**
   * Private, so INSTANCE is the only instance.
   */
  private EventFrameObjectParser() {}

  @Override
  public Object parse(JsonReader reader) throws IOException {
    // All parsing is delegated; this class keeps no state.
    return CrashlyticsReportJsonTransform.parseEventFrame(reader);
  }
}
