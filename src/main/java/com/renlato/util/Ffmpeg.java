/*
 * Drives a bundled ffmpeg executable to grab frames, read a video's stream details and build a
 * GIF. As main shows, getMovieInfo captures ffmpeg's text, parseInfo pulls duration, bitrate,
 * video and audio fields into an Ffmpeg instance, and getJpeg takes evenly spaced frames into the
 * shared temporary directory. getGif then combines those frames, relying on the same directory and
 * h4-N.jpeg naming, so it needs getJpeg to run first. Errors are printed or logged, not thrown.
 */
package com.renlato.util;

import com.renlato.GLobal;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

public class Ffmpeg {

    private static Logger logger = Logger.getLogger(Ffmpeg.class);
    /**
     * Both paths are built once when the class loads from GLobal.user_dir; later changes to that
     * value do not move them.
     */
    private static String ffmpegCMD = GLobal.user_dir + File.separator + "package" + File.separator + "ffmpeg.exe";
    private static String tmpDir = GLobal.user_dir + File.separator +"res"+File.separator+"giftmp";
    private String time;
    private String starTime;
    private String bitrate;
    private String codeFormat;
    private String vedioFormat;
    private String screenRate;
    private String radioFormat;
    private String radioRate;

    /**
     * Grabs one frame at getShotTime, scaled to picSize, into savePath, overwriting any existing
     * file because of -y. Putting -ss before -i makes ffmpeg seek in the input before decoding.
     */
    public static void start(String videoPath, String getShotTime, String picSize, String savePath) {
        List<String> commond = new ArrayList<String>();
        commond.add(ffmpegCMD);
        commond.add("-ss");
        commond.add(getShotTime);
        commond.add("-i");
        commond.add(videoPath);
        commond.add("-s");
        commond.add(picSize);
        commond.add("-frames");
        commond.add("1");
        commond.add("-f");
        commond.add("image2");
        commond.add("-y");
        commond.add(savePath);
        try {
            ProcessBuilder builder = new ProcessBuilder();
            builder.command(commond);
            builder.redirectErrorStream(true);
            Process p = builder.start();
            final InputStream is1 = p.getInputStream();
            byte[] buffer = new byte[1024];
            // The output is only drained, one dot per chunk, so ffmpeg cannot block on a full
            // pipe; the loop ends when ffmpeg closes its output.
            while (is1.read(buffer) != -1) {
                System.out.print(".");
            }
            System.out.println("");
            is1.close();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("视频截图失败！");
        }
    }

    public static void start(String videoPath, String getShotTime, String savePath){
        Ffmpeg.start(videoPath,getShotTime,"128*72",savePath);
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getStarTime() {
        return starTime;
    }

    public void setStarTime(String starTime) {
        this.starTime = starTime;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getCodeFormat() {
        return codeFormat;
    }

    public void setCodeFormat(String codeFormat) {
        this.codeFormat = codeFormat;
    }

    public String getVedioFormat() {
        return vedioFormat;
    }

    public void setVedioFormat(String vedioFormat) {
        this.vedioFormat = vedioFormat;
    }

    public String getScreenRate() {
        return screenRate;
    }

    public void setScreenRate(String screenRate) {
        this.screenRate = screenRate;
    }

    public String getRadioFormat() {
        return radioFormat;
    }

    public void setRadioFormat(String radioFormat) {
        this.radioFormat = radioFormat;
    }

    public String getRadioRate() {
        return radioRate;
    }

    public void setRadioRate(String radioRate) {
        this.radioRate = radioRate;
    }

    /**
     * Applies three independent case-insensitive Perl5 patterns; any pattern that does not match
     * leaves its fields null. For "Duration: 00:01:23.45, start: 0.000000, bitrate: 512 kb/s" this
     * gives time 00:01:23.45, starTime 0.000000 and bitrate 512.
     */
    public static Ffmpeg parseInfo(String info) {
        PatternCompiler patternCompiler = new Perl5Compiler();
        Ffmpeg ffmpeg = new Ffmpeg();
        try {
            String regex = "Duration: (.*?), start: (.*?), bitrate: (\\d*) kb\\/s";
            String regex2 = "Video: (.*?), (.*?), (.*?)[,\\s]";
            String regex3 = "Audio: (\\w*), (\\d*) Hz";
            Pattern p = patternCompiler.compile(regex, Perl5Compiler.CASE_INSENSITIVE_MASK);
            PatternMatcher PatternMatcher1 = new Perl5Matcher();
            if (PatternMatcher1.contains(info, p)) {
                MatchResult r = PatternMatcher1.getMatch();
                ffmpeg.setTime(r.group(1));
                ffmpeg.setStarTime(r.group(2));
                ffmpeg.setBitrate(r.group(3));
            }

            Pattern p2 = patternCompiler.compile(regex2, Perl5Compiler.CASE_INSENSITIVE_MASK);
            PatternMatcher PatternMatcher2 = new Perl5Matcher();
            // For "Video: h264, yuv420p, 1280x720, 25 fps" the lazy groups give h264, yuv420p and
            // 1280x720, the last stopping at the next comma or space.
            if (PatternMatcher2.contains(info, p2)) {
                MatchResult r2 = PatternMatcher2.getMatch();
                ffmpeg.setCodeFormat(r2.group(1));
                ffmpeg.setVedioFormat(r2.group(2));
                ffmpeg.setScreenRate(r2.group(3));
            }

            Pattern p3 = patternCompiler.compile(regex3, Perl5Compiler.CASE_INSENSITIVE_MASK);
            PatternMatcher PatternMatcher3 = new Perl5Matcher();
            // For "Audio: aac, 44100 Hz" this gives radioFormat aac and radioRate 44100.
            if (PatternMatcher3.contains(info, p3)) {
                MatchResult r3 = PatternMatcher3.getMatch();
                ffmpeg.setRadioFormat(r3.group(1));
                ffmpeg.setRadioRate(r3.group(2));
            }

        } catch (MalformedPatternException ex) {
            ex.printStackTrace();
        }
        return ffmpeg;
    }


    /**
     * Runs ffmpeg with only an input so that it prints that input's stream details; stderr is
     * merged so this text is captured. Lines are joined without separators, which parseInfo's
     * patterns do not need. Returns null if starting or reading fails.
     */
    public static String getMovieInfo(String vedioPath) {
        try {
            List<String> commond = new ArrayList<String>();
            commond.add(ffmpegCMD);
            commond.add("-i");
            commond.add(vedioPath);
            ProcessBuilder builder = new ProcessBuilder();
            builder.command(commond);
            builder.redirectErrorStream(true);
            Process p = builder.start();
            BufferedReader buf = null;
            String line = null;
            buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
            StringBuffer sb = new StringBuffer();
            while ((line = buf.readLine()) != null) {
                sb.append(line);
            }
            buf.close();
            p.waitFor();
            String info = sb.toString();
            return info;
        } catch (Exception e) {
            System.out.println(e);
        }
        return null;
    }

    /**
     * 等分截图的方法
     * @param number
     */
    public static void getJpeg(String vedioPath,int number,String time){
        // Takes the first 8 characters as HH:MM:SS, as in parseInfo's time: 00:01:23.45 gives
        // 0*3600+1*60+23 = 83 seconds.
        String[] timearray = time.substring(0, 8).split(":");
        //总秒数
        int allsecond = Integer.parseInt(timearray[0])*3600+Integer.parseInt(timearray[1])*60+Integer.parseInt(timearray[2]);

        // With 83 seconds and number 8 the step is 10, so shots start at 15 s and go up to 75 s,
        // named h4-1 to h4-7. After that start reaches 85, past 83, and the loop stops.
        int step = allsecond/number;
        File file = new File(tmpDir);
        // Old frames are cleared so that getGif cannot pick up leftover h4-N files from an earlier
        // run that took more shots.
        if (file.exists()) {
            File[] contents = file.listFiles();
            for (File f : contents) {
                f.delete();
            }
        }else{
            file.mkdirs();
        }
        int start = 15;
        for (int i = 0; i < number; i++) {
            Ffmpeg.start(vedioPath, (start + "")  , "256*144", tmpDir + File.separator + "h4-" + (i+1) + ".jpeg");
            start += step;
            if(start > allsecond)
                break;
        }
    }



    /**
     * Combines h4-1.jpeg, h4-2.jpeg and onward into savepath at 2 frames per second, so each frame
     * shows for half a second. The %1d pattern depends on getJpeg numbering from 1 with no gaps.
     */
    public static void getGif(String savepath){
        List<String> listmmcmd = new ArrayList<String>();
        listmmcmd.add(ffmpegCMD);
        listmmcmd.add("-f");
        listmmcmd.add("image2");
        listmmcmd.add("-framerate");
        listmmcmd.add("2");
        listmmcmd.add("-i");
        listmmcmd.add(tmpDir+ File.separator+"h4-" + "%" + "1d" + ".jpeg");
        listmmcmd.add("-y");
        listmmcmd.add(savepath);
        try {
            ProcessBuilder builder = new ProcessBuilder();
            builder.command(listmmcmd);
            builder.redirectErrorStream(true);
            Process p = builder.start();
            final InputStream is1 = p.getInputStream();
            byte[] buffer = new byte[1024];
            while (is1.read(buffer) != -1) {
                System.out.print(".");
            }
            System.out.println("");
            is1.close();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("视频截图失败！");
        }
    }


    /**
     * Runs the whole chain on one local video: read its info, take 8 frames across its duration,
     * then build a GIF in the temporary directory.
     */
    public static void main(String[] args){
        String command = "f:\\mp3\\FLV\\【萧】2010年亚太模特大赛-韩国站.flv";
        Ffmpeg ffmpeg = Ffmpeg.parseInfo(Ffmpeg.getMovieInfo(command));
        Ffmpeg.getJpeg(command, 8,ffmpeg.getTime());
        Ffmpeg.getGif(tmpDir+"\\hsasfaf.gif");

    }

}
