/*
 * Wraps Windows command-line tools and the registry. It finds processes by image name or by
 * listening port, kills them by PID or image name, reads a service state number, scrapes a volume
 * serial from command output, and checks or writes values under the current user's Run key. Most
 * command methods start cmd.exe /c with stderr merged into stdout and read that output before
 * waiting. In a finally block they then destroy a process that exited nonzero and close the
 * reader. I/O and interruption failures are logged or swallowed, not thrown, so callers get a
 * default such as false, -100, null or an empty list.
 */
package com.renlato.util;

import com.ice.jni.registry.RegStringValue;
import com.ice.jni.registry.Registry;
import com.ice.jni.registry.RegistryException;
import com.ice.jni.registry.RegistryKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class Commond {
    static Logger logger = Logger.getLogger(Commond.class);

    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Allows only one retry in findThreadNumber, using the full netstat path. It is set before
     * that retry and never cleared here, so the retry can happen at most once while the class is
     * loaded.
     */
    private static AtomicBoolean nextTest = new AtomicBoolean(false);

    /**
     * Filters tasklist by image name and returns true as soon as any output line contains
     * serviceName. An exception, or output with no such line, gives false.
     */
    public static boolean isRunning(final String serviceName) {
        /**
         * 是否运行
         */
        BufferedReader reader = null;
        try {
            Process proc = Runtime.getRuntime().exec("tasklist /FI \"IMAGENAME eq " + serviceName + "\"");
            reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.contains(serviceName)) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }finally {
            if(reader != null){
                try{
                    reader.close();
                }catch (Exception e){

                }
            }
        }
        return false;
    }

    /**
     * Runs the given command and turns its output into a number. Every line holding STATE or the
     * failure word has all non-digits removed and the rest is parsed, so the last such line wins.
     * For "STATE : 4 RUNNING" only "4" is left, giving 4. A failure line yields whatever digits it
     * contains, and if no line matches the result stays -100.
     */
    public static int isService(final String command) {
        /**
         * 是否注册一个服务
         *sc queryex uuSrv
         * @param command
         * @return
         * STATE              : 1  STOPPED 服务尚未启动或停止。
             *                         STATE              : 2  START_PENDING 服务正在启动过程中。
             *                         STATE              : 3  STOP_PENDING 服务正在停止过程中。
             *                         STATE              : 4  RUNNING 服务正常运行。
             *                         STATE              : 5  CONTINUE_PENDING 服务的功能将要恢复。
             *                         STATE              : 6  PAUSE_PENDING 服务暂停中。
             *                         STATE              : 7  PAUSED 服务的功能已暂停。
         */
        BufferedReader reader = null;
        int state = -100;
        Process process = null;
        try {
            process = new ProcessBuilder("cmd.exe", "/c", command)
                    .redirectErrorStream(true)
                    .start();
            // Output is decoded as GBK so that the Chinese text the loop looks for compares
            // correctly on a Chinese-locale console.
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(),"GBK"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                System.out.println(">" + line);
                if(line!=null){
                    if(line.contains("STATE") || line.contains("失败")){
                        //STATE              : 4  RUNNING  挑选数字
                        Pattern pattern = Pattern.compile("[^0-9]");
                        Matcher matcher = pattern.matcher(line);
                        String sstate = matcher.replaceAll("");
                        state = Integer.valueOf(sstate.trim());
                    }
                }
            }
            // Waiting only after the output has been read to the end keeps the child from blocking
            // on a full output pipe.
            process.waitFor();
        } catch (IOException e) {
            logger.error(command + "-->" + e.getMessage());
        } catch (InterruptedException e) {
            logger.error(command + "-->" + e.getMessage());
            Thread.currentThread().interrupt();
        } finally {
            try {
                // exitValue throws IllegalThreadStateException while the process is still running,
                // and the catch below swallows it.
                if(process != null && process.exitValue() != 0){
                    process.destroy();
                }
                if(reader != null)
                    reader.close();
            } catch (IOException e) {
            }catch (IllegalThreadStateException e){
            }
        }
        return state;
    }



    /**
     * 执行命令与获取结果
     *
     * @param command 脚本
     * @return
     */
    public static String runHdSerial(final String command) {
        // Returns the text after the first occurrence of the localized volume-serial label, up to
        // the end of that line. Reading stops at that line. The result is null if no line holds
        // the label or the command fails to start or read.
        Process process = null;
        BufferedReader reader = null;
        String hdSerial = null;
        try {
            process = new ProcessBuilder("cmd.exe", "/c", command).redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(),"GBK"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if(line.indexOf("卷的序列号是 ")!=-1){
                    // The label includes its trailing space, so for a line ending in the label
                    // followed by 1A2B-3C4D the result is exactly 1A2B-3C4D.
                    hdSerial = line.substring(line.indexOf("卷的序列号是 ")+"卷的序列号是 ".length(),line.length());
                    break;
                }
            }
            // Waits at most 10 seconds; the returned flag is not checked, so a process still
            // running then goes straight to the finally block.
            boolean finished = process.waitFor(10, TimeUnit.SECONDS);
        } catch (IOException e) {
        } catch (InterruptedException e) {
        } finally {
            try {
                if(process.exitValue() != 0){
                    process.destroy();
                }
                if(reader != null)
                    reader.close();
            } catch (IOException e) {
            }
        }
        return hdSerial;
    }

    /**
     * 执行命令与获取结果
     *
     * @param command 脚本
     * @return
     */
    private static void runbat(final String command) {
        // Runs a script file given by its path. A missing file raises FileNotFoundException, which
        // is logged before anything starts. Otherwise all merged output is echoed to the console
        // and the process gets up to 5 seconds to finish.
        Process process = null;
        BufferedReader reader = null;
        try {
            File file = new File(command);
            if (!file.exists()) {
                throw new FileNotFoundException("not found file");
            }
            process = new ProcessBuilder("cmd.exe", "/c", command).redirectErrorStream(true).start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream(),"GBK"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                System.out.println(">" + line);
            }
            boolean finished = process.waitFor(5, TimeUnit.SECONDS);
        }catch (FileNotFoundException e){
            logger.error(command + "-->" + e.getMessage());
        }catch (IOException e) {
            logger.error(command + "-->" + e.getMessage());
        } catch (InterruptedException e) {
            logger.error(command + "-->" + e.getMessage());
        }catch (IllegalThreadStateException e){
            logger.error(command + "-->" + e.getMessage());
        } finally {
            try {
                // Only a process that has exited nonzero is destroyed and logged as a failure; one
                // still running makes exitValue throw, and that is swallowed without logging.
                if(process != null && process.exitValue() != 0){
                    process.destroy();
                    logger.error("执行失败");
                }
                if(reader != null)
                    reader.close();
            } catch (IOException e) {

            }catch (IllegalThreadStateException e){
            }
        }
    }

    /**
     * netstat -ano | findstr "8888"
     * @param port
     * @return
     */
    public static ArrayList<String> findThreadNumber(final String command,int port) {
        BufferedReader reader = null;
        ArrayList<String> list = new ArrayList<>();
        Process process = null;
        try {
            ProcessBuilder  builder = new ProcessBuilder("cmd.exe", "/c", command);
            builder.redirectErrorStream(true);
            process = builder.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Every line is echoed. In the test below, LISTENING is checked first, so lines
                // without a second column, such as blank ones, are never split and indexed.
                System.out.println(">" + line);
                // Only lines whose local address (second column) ends in this port count.
                if(line.contains("LISTENING") && line.trim().split("\\s+")[1].endsWith(":" + port)){
                    String listNum = line.substring(line.indexOf("LISTENING")+9).trim();
                    if(!list.contains(listNum))
                        list.add(listNum);
                }
            }
            boolean finished = process.waitFor(10, TimeUnit.SECONDS);
        } catch (IOException | InterruptedException e) {
            logger.error(e.getMessage());
            // On an I/O or interrupt failure, retries once on the same port with netstat called by
            // its full System32 path, and returns that call's list instead.
            if(!nextTest.get()){
                // 使用 netstat 的完整路径重试一次
                String retryCommand = "c:\\Windows\\System32\\netstat -ano | find \":"+port+"\"";
                nextTest.set(true);
                return findThreadNumber(retryCommand,port);
            }
        } finally {
            try {
                if(process != null && process.exitValue() != 0){
                    process.destroy();
                }
                if(reader != null)
                    reader.close();
            } catch (IOException e) {
            }catch (IllegalThreadStateException e){
            }
        }
        return list;
    }

    public static ArrayList<String> findThreadNumber(int port){
        // find does a substring match, so ":80" also matches lines for ":8080"; findThreadNumber
        // keeps only lines whose local address ends in the port.
        String command = "netstat -ano | find \":"+port+"\"";
        return findThreadNumber(command,port);
    }


    /**
     * Force-kills one process by PID, such as a string returned by findThreadNumber, and echoes
     * taskkill's output. Nothing is returned, so the outcome only shows on the console.
     */
    public static void killThread(String ThreadNumber) {
        System.out.println("ThreadNumber:" + ThreadNumber);
        BufferedReader reader = null;
        String command = "taskkill /f /pid:" + ThreadNumber;
        Process process = null;
        try {
            ProcessBuilder  builder = new ProcessBuilder("cmd.exe", "/c", command);
            builder.redirectErrorStream(true);
            process = builder.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                System.out.println(">" + line);
            }
            boolean finished = process.waitFor(10, TimeUnit.SECONDS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {

        } finally {
            try {
                if(process != null && process.exitValue() != 0){
                    process.destroy();
                }
                if(reader != null)
                    reader.close();
            } catch (IOException e) {
            }catch (IllegalThreadStateException e){
            }
        }
    }

    /**
     * Force-kills every process with the given image name and, through /t, their child processes,
     * waiting at most 5 seconds for taskkill.
     */
    public static void killThreadName(String imageName) {
        BufferedReader reader = null;
        String command = "taskkill /f /t /im " + imageName;
        Process process = null;
        try {
            ProcessBuilder  builder = new ProcessBuilder("cmd.exe", "/c", command);
            builder.redirectErrorStream(true);
            process = builder.start();
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = null;
            while ((line = reader.readLine()) != null) {
                System.out.println(">" + line);
            }
            boolean finished = process.waitFor(5, TimeUnit.SECONDS);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {

        } finally {
            try {
                if(process != null && process.exitValue() != 0){
                    process.destroy();
                }
                if(reader != null)
                    reader.close();
            } catch (IOException e) {
            }catch (IllegalThreadStateException e){
            }
        }
    }



    /**
     * Drops one trailing platform separator: with \ as separator, C:\a\ becomes C:\a, and C:\a is
     * returned unchanged.
     */
    public static String dirWithoutSufix(String dir){
        if(dir.lastIndexOf(File.separator)==dir.length()-1){
            return dir.substring(0,dir.length()-1);
        }
        return dir;
    }

    /**
     * 检查注册表启动项是否存在
     * @param name
     * @return
     */
    public static boolean isRegeditHasKey(final String name) {
        // Reports whether the current user's Run key holds a string value called name. A
        // RegistryException while reading counts as absent, and the key is closed in finally.
        final RegistryKey rootKey = Registry.openSubkey(Registry.HKEY_CURRENT_USER,
                "Software\\Microsoft\\Windows\\CurrentVersion\\Run", 4);
        String appValue=null;
        try {
            appValue = rootKey.getStringValue(name);
        } catch (final RegistryException e) {
            appValue = null;
        }finally {
            try {
                rootKey.closeKey();
            } catch (RegistryException e) {
                logger.error("close regedit error :"+e.getMessage());
            }
        }
        if(appValue==null){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Writes path as the string value name under the current user's Run key. A failure is only
     * logged, so isRegeditHasKey is the way to confirm the write.
     */
    public static void setRegedit(final String name, final String path) {
        final RegistryKey rootKey = Registry.openSubkey(Registry.HKEY_CURRENT_USER,
                "Software\\Microsoft\\Windows\\CurrentVersion\\Run", 4);
        try {
            rootKey.setValue(new RegStringValue(rootKey,name,path));
        } catch (final RegistryException e) {
            logger.error("setRegedit error :"+e.getMessage());
        }finally {
            try {
                rootKey.closeKey();
            } catch (RegistryException e) {
                logger.error("close regedit error :"+e.getMessage());
            }
        }
    }


    /**
     * Prints each PID found listening on port 9999.
     */
    public static void main(String[] args) throws IOException, InterruptedException, ExecutionException {

        ArrayList<String> list = findThreadNumber(9999);
        for(String s:list){
            System.out.println(s);
        }
    }

}
