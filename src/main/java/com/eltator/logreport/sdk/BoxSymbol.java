/*
 * Collects device data when a report is created, uploads it, then acts on the server's answer.
 * boxSymbol gathers getprop properties and /proc/cpuinfo into one list and connects
 * BoxSymbolClient. Each of the client's three callbacks uploads that list as a single string, and
 * only onConnected adds the client's version and flag. The operation type in the response can end
 * the process (quit), show a blocking message dialog (fbLogin) or do nothing (pass).
 */
package com.eltator.logreport.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.eltator.gamesdk.data.source.business.BusinessRepository;
import com.eltator.gamesdk.data.source.business.Contract;
import com.eltator.gamesdk.logreport.impl.AbstractReporter;
import com.eltator.gamesdk.net.model.BoxSymbolBean;
import com.eltator.gamesdk.status.TwBaseInfo;
import com.google.gson.Gson;
import com.zx.symbol.BoxSymbolClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BoxSymbol extends AbstractReporter {

    Context context;
    private boolean isInit;

    @Override
    public void onCreateReport(Context context, Bundle savedInstanceState) {
        super.onCreateReport(context, savedInstanceState);
        // The application context is stored before boxSymbol runs, because connect reads this
        // field.
        this.context = context.getApplicationContext();
        boxSymbol();
    }

    @Override
    public void onLauncherCreateReport(Activity activity) {
        super.onLauncherCreateReport(activity);
    }

    /**
     * Builds the report list synchronously, getprop first and then cpuinfo, and leaves the upload
     * to whichever BoxSymbolClient callback fires. The same list is shared by all three callbacks.
     */
    private void boxSymbol() {

        ArrayList<String> props = props();

        ArrayList<String> cpuinfo = cpuInfo();

        if (!cpuinfo.isEmpty()) {
            // All cpuinfo lines become one entry, so lines a and b give cpuinfo=[a, b]. The entry
            // is skipped when reading failed or produced no lines.
            props.add("cpuinfo=" + Arrays.toString(cpuinfo.toArray()));
        }

        BoxSymbolClient.connect(context, new BoxSymbolClient.BoxSymbolCallback() {
            @Override
            public void onConnected(final long version) {

                // These two entries are added only on a successful connection, so the upload ends
                // like [..., box_symbol_version=3, is_box_symbol=false].
                props.add("box_symbol_version=" + version);

                props.add("is_box_symbol=" + BoxSymbolClient.isBoxSymbol());

                upload(Arrays.toString(props.toArray()));

            }

            @Override
            public void onDisconnected() {
                // Without a connection, the properties and cpuinfo are still uploaded, just
                // without the two client entries.
                upload(Arrays.toString(props.toArray()));
                Log.i("BoxSymbol", "onDisconnected");
            }

            @Override
            public void onConnectError() {
                upload(Arrays.toString(props.toArray()));
                Log.i("BoxSymbol", "onConnectError");
            }
        });

    }


    private void upload(String props) {
        BusinessRepository.provide().uploadCloudBoxSymbol(props, new Contract.CloudBoxSymbolBack() {
            @Override
            public void onSuccess(BoxSymbolBean boxSymbolBean) {
                Log.i("BoxSymbol", new Gson().toJson(boxSymbolBean));
                // The server's operation type decides the reaction. Types not listed are only
                // logged.
                String type = boxSymbolBean.getData().getOperation().getType();
                switch (type) {
                    case "quit": {
                        Log.i("BoxSymbol", boxSymbolBean.getErrorMessage());
                        System.exit(0);
                    }
                    case "fbLogin": {

                        // The dialog is non-cancellable and has no buttons, so back presses and
                        // outside taps do not dismiss it. It is built on TwBaseInfo.gContext, not
                        // on the stored context.
                        AlertDialog alertDialog = new AlertDialog.Builder(TwBaseInfo.gContext)
                                .setTitle("提示")
                                .setMessage(boxSymbolBean.getErrorMessage())
                                .setCancelable(false)
                                .create();
                        alertDialog.show();

                        break;
                    }
                    case "pass": {

                        break;
                    }
                    default: {
                        Log.i("BoxSymbol", new Gson().toJson(boxSymbolBean));
                        break;
                    }
                }
            }

            @Override
            public void onDataNotAvailable(int ret, String msg) {
                // A failed upload is only logged and is not retried.
                Log.i("BoxSymbol", ret + "," + msg);
            }
        });
    }

    /**
     * Keeps getprop lines of the form [key]: [value] as key=value, so [a.b]: [1] becomes a.b=1.
     * Lines with an empty key or value, such as [a.b]: [], fail the .+ groups and are dropped. If
     * the process cannot start, the list comes back empty.
     */
    private ArrayList<String> props() {
        final ArrayList<String> arrayList = new ArrayList();

        try {
            Pattern pattern = Pattern.compile("\\[(.+)\\]: \\[(.+)\\]");
            ProcessBuilder processBuilder = new ProcessBuilder("getprop");
            Process process = processBuilder.start();
            Scanner scanner = new Scanner(process.getInputStream());

            while (scanner.hasNextLine()) {
                String line = scanner.nextLine();
                Matcher matcher = pattern.matcher(line);

                if (matcher.matches()) {
                    String key = matcher.group(1);
                    String value = matcher.group(2);
                    arrayList.add(key + "=" + value);
                }

            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return arrayList;
    }

    /**
     * 获取cpuinfo数据
     */
    private static ArrayList<String> cpuInfo() {
        ArrayList<String> cpuInfoList = new ArrayList<>();
        Process process = null;
        String cpuInfoCommand = "cat /proc/cpuinfo";
        try {
            // Each raw line of /proc/cpuinfo is kept, blank lines included. On an IOException, the
            // lines read so far are returned.
            process = Runtime.getRuntime().exec(cpuInfoCommand);
            BufferedReader bufferedReader = new BufferedReader
                    (new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                cpuInfoList.add(line);
            }
            bufferedReader.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return cpuInfoList;

    }

    /**
     * Returns the names of regular files directly under /data, formatted as [a, b]. It returns an
     * empty string when listFiles gives null or nothing, but [] when /data is missing or holds
     * only directories.
     */
    private static String existSpecialFile() {
        File data = new File("/data");
        ArrayList<String> fileList = new ArrayList<>();
        if (data.exists()) {
            File[] files = data.listFiles();
            if (files == null || files.length <= 0) {
                return "";
            }
            for (File f : files) {
                if (f.isFile()) {
                    fileList.add(f.getName());
                }
            }
        }
        return Arrays.toString(fileList.toArray());
    }

}
