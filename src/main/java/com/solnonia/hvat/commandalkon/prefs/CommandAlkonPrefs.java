/*
 * Stores the current command state in a private SharedPreferences file behind a lazily created
 * singleton. getState reads the stored enum name and falls back to OSV. setState writes the name
 * under the same resource-defined key and commits at once, so the dialogs and the state service
 * read the same value.
 */
package com.solnonia.hvat.commandalkon.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import app.StringRes;

import com.solnonia.hvat.commandalkon.state.CmdState;
import com.solnonia.vtlib.util.EnumParser;

public class CommandAlkonPrefs {
   /**
    * Created on the first getInstance call and reused afterwards.
    */
   private static CommandAlkonPrefs instance;
   private SharedPreferences prefs;
   private SharedPreferences.Editor editor;
   private Resources resources;

   private CommandAlkonPrefs(Context context) {
      this.prefs = context.getSharedPreferences("com.solnonia.hvat.commandalkon_preferences", Context.MODE_PRIVATE);
      // A single editor is kept for the life of the singleton and reused by every setState call.
      this.editor = this.prefs.edit();
      this.resources = context.getResources();
   }

   /**
    * Only the first caller's context is used; contexts passed on later calls are ignored once the
    * instance exists.
    */
   public static CommandAlkonPrefs getInstance(Context context) {
      if (instance == null) {
         instance = new CommandAlkonPrefs(context);
      }

      return instance;
   }

   public SharedPreferences getPrefs() {
      return this.prefs;
   }

   public CmdState getState() {
      // If nothing is stored yet, OSV's name is read back.
      String stateName = this.prefs.getString(this.resources.getString(StringRes.key_prefs_current_commandalkon_state), CmdState.OSV.name());
      // OSV is also passed as the fallback for the parse of a stored name.
      return EnumParser.valueOfOrDefault(CmdState.class, stateName, CmdState.OSV);
   }

   public void setState(CmdState state) {
      this.editor.putString(this.resources.getString(StringRes.key_prefs_current_commandalkon_state), state.name());
      // commit writes synchronously, so a getState that follows sees the new value.
      this.editor.commit();
   }
}
