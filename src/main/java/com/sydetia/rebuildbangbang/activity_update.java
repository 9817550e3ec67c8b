/*
 * A fragment that offers an update button and an info icon. A tap on the update button looks for
 * an APK at App/update.apk in the app's private files folder. If the file is there, it builds an
 * install intent that fits the API level and launches it; if not, nothing happens. The info icon
 * goes to the info screen through the navigation graph.
 */
package com.sydetia.rebuildbangbang;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import java.io.File;

public class activity_update extends Fragment
{
    View root;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.fragment_activity_update, container, false);
        start();
        return root;
    }

    public void start()
    {
        Window window = requireActivity().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Button update = root.findViewById(R.id.btn_update);
        update.setOnClickListener(view -> {
            // The path must match wherever the APK was saved, for example filesDir/App/update.apk.
            File apkFile = new File(requireActivity().getFilesDir() + "/App/update.apk");
            if (apkFile.exists())
            {
                Toast.makeText(getActivity(), "Install App", Toast.LENGTH_SHORT).show();
                Intent installIntent;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    // The authority string must match a FileProvider declared in the manifest. The
                    // file must also sit under one of that provider's configured paths, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri apkUri = FileProvider.getUriForFile(requireActivity(), "androidx.multidex.provider", apkFile);
                    installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    installIntent.setData(apkUri);
                    installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE,true);
                    // setFlags replaces every flag. The read grant lets the installer open the
                    // content URI, which it could not read otherwise.
                    installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                else
                {
                    // Before N, a plain file URI is accepted, so the installer must be able to read
                    // the file from this app's private folder. The new-task flag lets the installer
                    // start from this context.
                    apkFile.setReadable(true, false);
                    // The App folder must be searchable by other apps as well, or they cannot
                    // reach the world-readable file inside it.
                    apkFile.getParentFile().setExecutable(true, false);
                    Uri apkUri = Uri.fromFile(new File(requireActivity().getFilesDir() + "/App/update.apk"));
                    installIntent = new Intent(Intent.ACTION_VIEW);
                    installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                    installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(installIntent);
            }
        });
        ImageView info = root.findViewById(R.id.info);
        info.setOnClickListener(view -> {
            // The action must be defined from this fragment's destination in the navigation graph,
            // or navigate throws IllegalArgumentException.
            Navigation.findNavController(root).navigate(R.id.action_activity_update_to_activity_info);
        });
    }
}
