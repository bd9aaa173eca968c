package com.welrovel.android.memoryfamily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** Drives the game screens as a player does: options in preferences, taps, and the clock. */
final class GameTestSupport {

    private GameTestSupport() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.class.getName(), Context.MODE_PRIVATE);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static ActivityController<GameActivity> startGame(int player, int mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class)
                .putExtra("gamePlayer", player).putExtra("gameMode", mode)
                .putExtra("player1Name", "Ann").putExtra("player2Name", "Bob");
        return Robolectric.buildActivity(GameActivity.class, intent).setup();
    }

    static MemoryGameEngine engine(GameActivity activity) {
        try {
            Field field = GameActivity.class.getDeclaredField("game");
            field.setAccessible(true);
            return (MemoryGameEngine) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The engine's own saved state: the board, the target, the phone's memory. */
    static Bundle state(GameActivity activity) {
        Bundle bundle = new Bundle();
        engine(activity).saveState(bundle);
        return bundle;
    }

    /** Taps the tiles (view ids) of one turn, then lets their flips end. */
    static void flip(GameActivity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
        idle(900);
    }

    /** View ids of the tiles on the board that show number tag. */
    static int[] tilesOf(GameActivity activity, int tag) {
        int[] board = state(activity).getIntArray("gameTabGameTiles");
        int count = 0;
        for (int cell : board) {
            if (cell == tag) count++;
        }
        int[] ids = new int[count];
        for (int i = 0, n = 0; i < board.length; i++) {
            if (board[i] == tag) ids[n++] = i + 1;
        }
        return ids;
    }

    /** Any number still on the board, other than except. */
    static int tagOnBoard(GameActivity activity, int except) {
        for (int cell : state(activity).getIntArray("gameTabGameTiles")) {
            if (cell > 0 && cell != except) return cell;
        }
        return -1;
    }

    static String text(GameActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static boolean isTurnOf(GameActivity activity, int textId) {
        return ((TextView) activity.findViewById(textId)).getCurrentTextColor() == -1179648;
    }

    /** The drawable a view shows, by name: tile_00 is a tile's back. */
    static String image(Activity activity, int id) {
        ImageView view = activity.findViewById(id);
        return activity.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    static String face(int tag) {
        return String.format("tile_%02d", tag);
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.textView_about)).getText().toString();
    }
}
