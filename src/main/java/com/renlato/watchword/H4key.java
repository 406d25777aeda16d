/*
 * Decides whether the program may keep running by checking a license. It reads license.txt and
 * license.crt from the package folder under GLobal.user_dir and takes the RSA public key from the
 * X.509 certificate. It then Base64-decodes the license text, decrypts it with that key, and
 * stores the plaintext in a static field. getAfterKey returns null until isContinueUse has
 * succeeded once. Failures are logged, or not, and reported as false rather than thrown.
 */
package com.renlato.watchword;

import com.renlato.GLobal;
import com.renlato.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class H4key {
    Logger logger = Logger.getLogger(getClass());
    public static String licenseCrt = GLobal.user_dir + File.separator + "package" + File.separator + "license.crt";
    public static String licenseFile = GLobal.user_dir + File.separator + "package" + File.separator + "license.txt";
    private static String afterKey;
    private static H4key key;
    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static H4key getIntance(){
        if(key == null){
            key = new  H4key();
        }
        return key;
    }

    /**
     * Returns the plaintext from the last successful isContinueUse, or null if none has succeeded
     * yet.
     */
    public String getAfterKey(){
        return afterKey;
    }
    public boolean isContinueUse() {
        String content = StringUtils.readFile(licenseFile);
        if (org.h2.util.StringUtils.isNullOrEmpty(content)) {
            logger.error("key->license is empty");
            return false;
        }
        FileInputStream fis=null;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            // A missing certificate returns false without logging, unlike the empty-license case
            // above.
            if(!(new File(licenseCrt)).exists()){
                return false;
            }
            fis = new FileInputStream(licenseCrt);
            X509Certificate x509cert = (X509Certificate)cf.generateCertificate(fis);
            // RSACoder.getPublicKey reads only the PUBLIC_KEY entry, so a one-entry map is enough.
            // The key is turned into Base64 there and parsed back inside decryptByPublicKey.
            Map<String, Object> keyMap = new HashMap<String, Object>(2);
            keyMap.put(RSACoder.PUBLIC_KEY, (RSAPublicKey) x509cert.getPublicKey());
            String publicKey = RSACoder.getPublicKey(keyMap);
            // afterKey is assigned only after decryption succeeds, so a failed check leaves any
            // earlier value unchanged.
            afterKey =  RSACoder.bytesToString(RSACoder.decryptByPublicKey(RSACoder.decryptBASE64(content), publicKey));
            return true;
        }catch(CertificateException | FileNotFoundException e){
            logger.error("key->CertificateException or FileNotFoundException:"+e.getMessage());
            return false;
        }catch (Exception e) {
            logger.error("key->Exception:"+e.getMessage());
            return false;
        }finally {
            // Errors while closing are ignored, so they never change the result already chosen.
            try {
                if(fis!=null){

                    fis.close();
                }
            } catch (IOException e) {
            }
        }
    }


    public static void main(String[] args) {
        H4key.getIntance().isContinueUse();
    }
}
