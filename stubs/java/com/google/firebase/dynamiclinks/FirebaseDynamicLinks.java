// Stand-in for Firebase Dynamic Links (no registry here serves it): builds a short link under
// the domain prefix for a long link and remembers the pair; getDynamicLink resolves the link an
// intent carries (a remembered short link to its long link) and fails when it carries none.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {
    private static FirebaseDynamicLinks instance;
    final Map<Uri, Uri> shortToLong = new HashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) instance = new FirebaseDynamicLinks();
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder(this);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent == null ? null : intent.getData();
        return Tasks.call(() -> {
            // The real library completes with a null result for an intent with no link, instead of
            // failing.
            if (data == null) throw new IllegalArgumentException("The intent carries no link");
            Uri link;
            synchronized (this) {
                link = shortToLong.containsKey(data) ? shortToLong.get(data) : data;
            }
            return new PendingDynamicLinkData(link);
        });
    }
}
