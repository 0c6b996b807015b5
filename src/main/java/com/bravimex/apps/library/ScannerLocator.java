/*
 * Finds scanning and printing servers on the local subnet and sends them scan and raw-print
 * requests over HTTP. The constructor starts one ProbeThread for each host address from 1 to 255
 * on port 2734. Each host that answers becomes a ScannerServer, which a RequestTask then asks for
 * its capabilities, filling in its name, raw-print settings and scanners. requestScan finds the
 * server that owns a given ScannerInfo and posts a scanimage request, and the single pending
 * callback receives the first line of the reply. Discovery runs in the background, so the server
 * list grows over time and is read through the copy that getServers returns.
 */
package com.bravimex.apps.library;

import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScannerLocator {

    /**
     * Probe threads add to this concurrently, so every access synchronizes on the list itself.
     */
    private ArrayList<ScannerServer> servers;

    /**
     * Holds at most one pending scan callback; a new requestScan replaces any earlier one.
     */
    private ScanCallback callback;

    public ScannerLocator() {
        servers = new ArrayList<ScannerServer>();
        // Probing starts in the constructor, so getServers may still be empty right after
        // construction.
        probeNetwork();
    }

    private void probeNetwork() {
        String ip = NetUtils.getLocalIpAddress();

        // With no local address, no probe is started and the list stays empty.
        if(ip == null)
        {
            return;
        }

        String[] splitip = ip.split("\\.");

        if(splitip.length < 3)
        {
            return;
        }

        String subnet = splitip[0]+"."+splitip[1]+"."+splitip[2]+".";

        for(int i=1;i<256;i++)
        {
            String url = "http://"+subnet+Integer.toString(i)+":2734";
            ProbeThread pt = new ProbeThread(url);
            pt.start();
        }

    }

    /** A copy, taken under the list's lock, as probe threads may still be adding to it. */
    public ArrayList<ScannerServer> getServers()
    {
        synchronized (servers) {
            return new ArrayList<ScannerServer>(servers);
        }
    }


    /**
     * A null source becomes "default". The server is found with contains(), and ScannerInfo does
     * not override equals, so info must be an object taken from a server's getScanners().
     */
    public void requestScan(ScannerInfo info, String source, ScanCallback callbackSet)
    {
        callback = callbackSet;

        String sourceset = "default";

        if(source != null)
        {
            sourceset = source;
        }

        ArrayList<ScannerServer> servers = getServers();

        if(info != null) {
            for (int i = 0; i < servers.size(); i++) {
                if (servers.get(i).getScanners().contains(info)) {
                    //this is the server
                    ScannerServer server = servers.get(i);

                    try {
                        JSONObject obj = new JSONObject();

                        obj.put("scanner", info.getId());
                        obj.put("source", sourceset);

                        // For example, the body is {"scanner":"<id>","source":"default"}.
                        String body = obj.toString();

                        RequestTask rt = new RequestTask(server, "scanimage", body);
                        rt.execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Returning after the first match leaves the callback pending until the reply
                    // arrives.
                    return;
                }
            }
        }

        // With a null info or no owning server, the callback gets null at once and is cleared.
        if(callback != null)
        {
            callback.onScanned(null);
        }
        callback = null;
    }


    public void printRaw(String print, String fileMime)
    {
        Log.d("AALSRH","PRINT RAW: "+print);
        Log.d("AALSRH","PRINT RAW: "+fileMime);

        ArrayList<ScannerServer> servers = getServers();

        for(int i=0;i<servers.size();i++)
        {
            ScannerServer server = servers.get(i);

            if(server.getUrl().contentEquals(print))
            {
                RequestTask rt = new RequestTask(server, "printraw", fileMime);
                rt.execute();
            }
        }
    }

    /**
     * Receives null when no server matched and "fail" when the request threw. A reply with no
     * first line never reaches it.
     */
    public interface ScanCallback
    {
        void onScanned(String data);
    }

    /**
     * A host counts as found when its root URL returns a readable stream; the first line becomes a
     * provisional name. Refused or unreachable hosts throw, and the exception is swallowed, so the
     * host is skipped.
     */
    public class ProbeThread extends Thread
    {
        String url;
        public ProbeThread(String serverUrl)
        {
            url = serverUrl;
        }

        public void run()
        {

            try {
                URL actualurl = new URL(url);
                URLConnection conn = actualurl.openConnection();
                BufferedReader connin = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                //the first line of the reply is the server name

                ScannerServer rs = new ScannerServer();
                rs.setName(connin.readLine());
                connin.close();
                rs.setUrl(url);
                Log.d("AALSRH", "FOUND: " + url);
                //fetch capabilities
                RequestTask rt = new RequestTask(rs,"capabilities",null);

                // The capabilities request holds the same object that is then added to the list,
                // so the parsed details appear on the listed server.
                rt.execute();

                synchronized (servers) {
                    servers.add(rs);
                }
            } catch(Exception e) {}


        }
    }


    /**
     * The task's parameters are unused; action becomes the URL path and body, when present, is
     * posted.
     */
    private class RequestTask extends AsyncTask<List<Pair>, String, String> {

        ScannerServer server;
        String body;
        String action;

        public RequestTask(ScannerServer scannerServer, String act, String requestBody) {
            action = act;
            server = scannerServer;
            body = requestBody;

            Log.d("AALSRH","INTERFACE METHOD: "+action);
        }

        @Override
        protected String doInBackground(List<Pair>... nameValuePairs) {

            String sendBack = "fail";
            HttpURLConnection conn = null;

            try {
                String url = server.getUrl()+"/"+action;
                Log.d("AALSRH","TRYING: "+url);

                URL sendUrl = new URL(url);

                conn = (HttpURLConnection) sendUrl.openConnection();
                conn.setDoOutput(true);
                // 120000 ms is a two-minute connect timeout.
                conn.setConnectTimeout(120000);

                // With a body the request is a UTF-8 POST; without one, no body is written.
                if(body != null)
                {
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    OutputStream os = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                    writer.write(body);
                    writer.flush();
                    writer.close();
                    os.close();
                }


                conn.connect();

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));

                // Only the first response line is read; "fail" remains when anything above throws.
                sendBack = in.readLine();

                Log.d("AALSRH", "GOT BACK: "+sendBack);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the socket too, as only the first line of the response is read.
                if(conn != null)
                {
                    conn.disconnect();
                }
            }
            return sendBack;
        }


        @Override
        protected void onPostExecute(String result) {
            // A null result, such as an empty reply, is dropped and any pending scan callback
            // stays set.
            if(result != null) {

                if(action.contentEquals("scanimage")) {

                    if(callback != null)
                    {
                        callback.onScanned(result);
                        // Clearing the callback stops a second scanimage reply from being
                        // delivered.
                        callback = null;
                    }
                }

                if(action.contentEquals("capabilities")) {

                    try {

                        // Expected shape:
                        // {"server","rawPrint","rawPrintName","rawPrintConfig","scanners":[{"name","id","hasFeeder","hasFlatbed"}]}.
                        // A missing key throws and stops parsing, keeping the fields already set.
                        JSONObject obj = new JSONObject(result);

                        server.setName(obj.getString("server"));

                        server.setRawPrint(obj.getBoolean("rawPrint"));

                        if(server.isRawPrint()) {
                            server.setRawPrintName(obj.getString("rawPrintName"));
                            server.setRawPrintConfig(obj.getString("rawPrintConfig"));
                        }

                        JSONArray scan = obj.getJSONArray("scanners");

                        // The scanner list is cleared only when the reply names scanners, so an
                        // empty array keeps the earlier list.
                        if(scan.length() > 0)
                        {
                            server.clearScanners();
                        }

                        for(int i=0;i<scan.length();i++)
                        {
                            JSONObject so = scan.getJSONObject(i);

                            ScannerInfo si = new ScannerInfo();

                            si.setName(so.getString("name"));
                            si.setId(so.getString("id"));
                            si.setFeeder(so.getBoolean("hasFeeder"));
                            si.setFlatbed(so.getBoolean("hasFlatbed"));

                            // Scanners with neither a feeder nor a flatbed are dropped.
                            if(si.hasFeeder() || si.hasFlatbed()) {
                                server.addScanner(si);
                            }

                        }

                        Log.d("AALSRH","PARSE SUCCESS: "+server.getName());

                    } catch(Exception e){e.printStackTrace();}

                }
            }
        }
    }


    public class ScannerServer
    {
        private String name;
        private String url;

        private boolean rawPrint;
        private String rawPrintName;
        private String rawPrintConfig;

        private ArrayList<ScannerInfo> scanners;
        public ScannerServer()
        {
            scanners = new ArrayList<ScannerInfo>();
        }

        public void addScanner(ScannerInfo s)
        {
            scanners.add(s);
        }

        public void setRawPrintName(String s)
        {
            rawPrintName = s;
        }
        public void setRawPrint(boolean s)
        {
            rawPrint = s;
        }
        public boolean isRawPrint()
        {
            return rawPrint;
        }

        public String getRawPrintName()
        {
            return rawPrintName;
        }

        public void setRawPrintConfig(String s)
        {
            rawPrintConfig = s;
        }

        public String getRawPrintConfig()
        {
            return rawPrintConfig;
        }

        public void setName(String s)
        {
            name = s;
        }
        public String getName()
        {
            return name;
        }
        public void setUrl(String s)
        {
            url = s;
        }
        public String getUrl()
        {
            return url;
        }

        /**
         * Replaces the list rather than emptying it, so lists returned earlier by getScanners keep
         * their old contents.
         */
        public void clearScanners()
        {
            scanners = new ArrayList<ScannerInfo>();
        }

        /**
         * Returns the live list, not a copy.
         */
        public ArrayList<ScannerInfo> getScanners()
        {
            return scanners;
        }
    }

    /**
     * Without an equals override, two ScannerInfo objects match only when they are the same
     * instance.
     */
    public class ScannerInfo
    {
        private String name;
        private String id;
        private boolean hasFlatbed;
        private boolean hasFeeder;

        public ScannerInfo()
        {
            hasFlatbed = false;
            hasFeeder = false;
        }

        public String getId()
        {
            return id;
        }

        public void setId(String s)
        {
            id = s;
        }

        public void setFlatbed(boolean f)
        {
            hasFlatbed = f;
        }

        public String getName()
        {
            return name;
        }

        public void setName(String s)
        {
            name = s;
        }

        public void setFeeder(boolean f)
        {
            hasFeeder = f;
        }

        public boolean hasFlatbed()
        {
            return hasFlatbed;
        }

        public boolean hasFeeder()
        {
            return hasFeeder;
        }
    }

}
