/*
 * Measures round-trip time to a host. It starts an "sh" process, writes one "ping -c 1 -W 3"
 * command and then "exit", and parses the first two output lines for the number between the last
 * "=" and "ms". ping() returns whole milliseconds with the fraction dropped. It returns 0 when no
 * line matched or when something threw, so 0 covers both "no reply" and "under 1 ms". ping()
 * closes its streams but keeps the process reference, so callers call destroyProcess() afterwards
 * to kill it if it is still running.
 */
package com.drarivik.kbackup.BmKInfoc;

import com.drarivik.kbackup.config.ServerHost;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class PingHelper {
    private String host = "";
    
    private Process pingProcess;
    
    private DataOutputStream os;
    
    private InputStream stdout;

    public PingHelper(String hostName) {
        // The command targets whatever ServerHost.withHost returns for the given name, not the raw
        // name.
        host = ServerHost.withHost(hostName);
    }
    
    public final int ping() {
        int pingTime = 0;

        try {
            // redirectErrorStream merges stderr into stdout, so error text also counts toward the
            // two lines that are read.
            pingProcess = (new ProcessBuilder("sh")).redirectErrorStream(true).start();
            os = new DataOutputStream(pingProcess.getOutputStream());
            
            // -c 1 sends a single echo request, and -W 3 bounds the wait for its reply.
            String cmd = "ping -c 1 -W 3 " + host + "\n";
            
            os.writeBytes(cmd);
            os.flush();
            
            // Sending "exit" makes the shell end after the ping, so the output stream closes and
            // readLine eventually returns null.
            os.writeBytes("exit" + "\n");
            os.flush();
            
            stdout = pingProcess.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(stdout));

            String line = null;
            int lineNum = 0;
            int startIdx = -1;
            int endIdx = -1;
            String value = null;
            
            while ((line = in.readLine()) != null) {
                // lineNum counts the lines already handled. The loop stops on the third line, so
                // only the first two are parsed. The shell keeps running until destroyProcess
                // handles it.
                if(lineNum > 1) { // 只检查前两行
                    break;
                }
                
                /* 解析形如下行中 time= 与 ms 之间的毫秒数：
                64 bytes from hwdna-in-f106.1e100.net: icmp_seq=1 ttl=49 time=46.5 ms
                */
                startIdx = line.lastIndexOf("=");
                // Trace for "icmp_seq=1 ttl=49 time=46.5 ms": the last "=" comes right before
                // "46.5 " and "ms" follows it. The substring trims to "46.5", splitting on "."
                // keeps "46", and 46 is added.
                endIdx = line.lastIndexOf("ms");
                
                // Both markers must be present and not at position 0. If "ms" occurred before the
                // last "=", substring would throw; the outer catch then ends parsing and the sum
                // so far is returned.
                if (startIdx > 0 && endIdx > 0) {
                    value = line.substring(startIdx + 1, endIdx).trim();
                    
                    if (value != null && !"".equals(value)) {
                        if (value.contains(".")) {
                            String[] parts = value.split("\\.");
                            value = parts[0];
                        }

                        try {
                            // Results are summed over the parsed lines. A bad number is logged and
                            // skipped without ending the loop.
                            pingTime += Integer.parseInt(value.trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                lineNum++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only the streams are closed here. The process itself is left for destroyProcess.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                os = null;
            }
            
            if (stdout != null) {
                try {
                    stdout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                
                stdout = null;
            }
        }   
        
        
        // Dividing by 1 leaves the sum unchanged.
        return (pingTime / 1);
    }
    
    /**
     * close and destroy the ping process if it is still running
     */
    public synchronized final void destroyProcess() {
        // exitValue throws IllegalThreadStateException while the process is still running.
        // Catching it is how a live process is detected and destroyed.
        try {
            if(pingProcess != null) {
                pingProcess.exitValue();
            }
        } catch (IllegalThreadStateException ex) {
            pingProcess.destroy();
            ex.printStackTrace();
        }
        
        // Clearing the reference makes a second call do nothing.
        pingProcess = null;
    }
}
