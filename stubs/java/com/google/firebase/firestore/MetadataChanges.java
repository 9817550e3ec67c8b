// Stand-in for Cloud Firestore's metadata option (see FirebaseFirestore); the stand-in has no
// pending writes, so both give the same events.
package com.google.firebase.firestore;

public enum MetadataChanges { EXCLUDE, INCLUDE }
