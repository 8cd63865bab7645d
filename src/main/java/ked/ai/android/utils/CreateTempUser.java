package ked.ai.android.utils;

import android.content.Context;

import java.util.Random;

/**
 * Starts a guest session: a temporary name, made here, that chat and forum post under.
 */
public class CreateTempUser {

    public CreateTempUser(Context context) {
        String temp_user_name = "Guest" + (10000 + new Random().nextInt(90000));
        new SessionManager(context).createTempSession(temp_user_name);
    }
}
