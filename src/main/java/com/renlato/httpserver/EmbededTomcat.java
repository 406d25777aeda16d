/*
 * Runs an embedded Tomcat that serves the web application in the "package/win" folder under the
 * working directory at context path "/H4Web", over an NIO HTTP/1.1 connector with UTF-8 URI
 * decoding. me() lazily builds one shared wrapper on GLobal.getPort(). Every instance drives the
 * same static Tomcat, so start() and stop() act on one server whichever instance calls them.
 */
package com.renlato.httpserver;

import com.renlato.GLobal;

import java.io.File;

import javafx.application.Platform;

import javax.servlet.ServletException;

import org.apache.catalina.LifecycleException;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.apache.coyote.http11.Http11NioProtocol;
import org.apache.log4j.Logger;

public class EmbededTomcat {
	private Logger log=Logger.getLogger(EmbededTomcat.class);
	private static  EmbededTomcat instance;
    /**
     * Static, so the instance made by main and the one returned by me() control the same server.
     */
    private static Tomcat tomcat=new Tomcat();
    private  int port ;
    /**
     * Created on the first call with the port from GLobal.getPort(); later calls return that
     * object unchanged.
     */
    public static final EmbededTomcat me() {
    	if(instance==null) {
    		instance=new EmbededTomcat(GLobal.getPort());
    	}
    	return instance;
    }
    public EmbededTomcat(int port){
        this.port=port;
    }
    public void start(){
        String local_path=new File("").getAbsolutePath();
        Connector connector = new Connector(Http11NioProtocol.class.getName());
        connector.setProtocol("org.apache.coyote.http11.Http11NioProtocol");
        connector.setPort(port);
        connector.setURIEncoding("UTF-8");
        // Tomcat's default connector is swapped for the configured one, so the service listens
        // only on this port.
        tomcat.getService().removeConnector(tomcat.getConnector());
        tomcat.getService().addConnector(connector);
        tomcat.setConnector(connector);
        log.info(local_path+File.separator+"package"+File.separator+"win");
        try {
			tomcat.addWebapp("/H4Web", local_path+File.separator+"package"+File.separator+"win");
		} catch (ServletException e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
        try {
			tomcat.start();
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			 // A failed start ends the JavaFX application.
			 Platform.exit();
		}
        log.info("web server started.........>");
    }
    public  void stop() {
    	try {
			tomcat.stop();
		} catch (LifecycleException e) {
			e.printStackTrace();
			log.error(e.getMessage());
		}
    	  log.info("Tomcat stoped.....>>>>>>");
    }
    /**
     * The port is read only inside start(), so a change applies to the next start and not to a
     * running server.
     */
    public void setPort(int port) {
        this.port=port;
    }

    public int getPort() {
        return port;
    }

    public static void main(String[] args) throws Exception {
        new EmbededTomcat(GLobal.getPort()).start();
    }
}
