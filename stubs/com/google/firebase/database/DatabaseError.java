// Stand-in for the Firebase Realtime Database's error (the game's server, not served here).
package com.google.firebase.database;

public class DatabaseError {
}
