/*
 * Reads and writes Java properties files under a work directory and stores token and auth values
 * in them. loadProperties resolves the directory, creates the directory and the file if they are
 * missing, runs an external permission tool on new or empty files, and then loads the file. The
 * two append methods call loadProperties, set their keys, and store the whole set back to the same
 * resolved path. The only shared state is the static workPath, which is resolved once and then
 * reused by every path builder.
 */
package com.dorrerio.token.utils;

import static com.dorrerio.token.constant.Constants.*;

import com.dorrerio.token.dto.CavGenerateNewToken;
import com.dorrerio.token.dto.CavGenerateNewTokenResponse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileProperties {
  /**
   * There is no per-instance state, so the single instance only groups the methods.
   */
  private static final Logger log = LogManager.getLogger(FileProperties.class);
  /**
   * Cached work directory. It stays null until the first getWorkPath call, which fills it.
   */
  private static String workPath = null;
  private static final FileProperties fileProperties = new FileProperties();
  private FileProperties() {
  }

  public static FileProperties getInstance() {
    return fileProperties;
  }


  public Properties getProperty(String filePath, String fileName, boolean hasCluster) {
    try {
      return loadProperties(filePath, fileName,hasCluster);
    } catch (Exception e) {
      log.error("Exception has occurred in Get Property Method : {}", e);
    }
    return null;
  }
  /**
   * Never returns null. If any step fails, the error is logged and whatever was loaded so far is
   * returned, possibly an empty set.
   */
  public Properties loadProperties(String filePath, String fileName,boolean hasCluster) {
    Properties properties = new Properties();
    String curFileName = null;
    try {
      if (filePath == null) {
        filePath = getCavSecureRestHandlerPath();
      }
     // With hasCluster and a null filePath, the result is the handler bin directory plus
     // "/cluster".
     if(hasCluster){ filePath = filePath + "/cluster";}
      // Runs for every resolved directory, not only cluster ones, so the file below always has a
      // parent directory.
      createClusterPath(filePath);
      curFileName = filePath + "/" + fileName;
      File file = new File(curFileName);
      if (file.exists()) {
        // An existing empty file gets its permissions reset but no seed copy.
        if (file.length() == 0) {
          changeOwner(file.getAbsolutePath());
        }
      } else {
        file.createNewFile();
        changeOwner(file.getAbsolutePath());
        //Special case for cavSecureAuth.properties file
        if (fileName.equals(CAV_SECURE_AUTH_PROPERTIES)) {
          String tmpFilePath = getWorkPath() + "/" + "webapps" + "/" + "sys" + "/" + fileName;
          log.debug("Filepath for {} is {} ", fileName, tmpFilePath);

          FileInputStream fis = null;
          FileOutputStream fos = null;

          try {
            fis = new FileInputStream(tmpFilePath);
            fos = new FileOutputStream(filePath + "/" + fileName);

            int c;
            // Copies one byte at a time until read returns -1. The target is then loaded below, so
            // the seeded values are returned on this same call.
            while ((c = fis.read()) != -1) {
              fos.write(c);
            }
            log.debug("Copied the File Successfully on filepath : {}", (filePath + "/" + fileName));
          } finally {
            log.debug("Closing the input/output file streams");
            if (fis != null) {
              fis.close();
            }
            if (fos != null) {
              fos.close();
            }
          }
        }
      }
      try (FileInputStream inputStream = new FileInputStream(curFileName)) {
        properties.load(inputStream);
      }
    } catch (Exception e) {
      log.error("Exception has occurred in Load Properties Method : {}", e);
    }
    return properties;
  }

  /**
   * Runs nsi_change_perm with the path, appuser twice and 664 as separate arguments. Failures are
   * only logged, and the caller carries on.
   */
  private static void changeOwner(String absolutePath) {
    try {
      // This string is only logged. The command actually run is the array built below.
      String command = getWorkPath() + "/bin/" + "nsi_change_perm" + " " + absolutePath + " " + "appuser" + " " + "appuser" + " " + "664";
      log.info("Command for change ownership permission : {}", command);
      // pass arguments separately so a path with spaces stays one argument
      Process process = Runtime.getRuntime().exec(new String[] {getWorkPath() + "/bin/" + "nsi_change_perm", absolutePath, "appuser", "appuser", "664"});

      // Reads standard output to its end before reading the error stream. It then waits for the
      // exit code.
      String standardOutput = new BufferedReader(new InputStreamReader(process.getInputStream()))
              .lines()
              .collect(Collectors.joining("\n"));

      log.info("Standard Output: {}", standardOutput);

      String errorOutput = new BufferedReader(new InputStreamReader(process.getErrorStream()))
              .lines()
              .collect(Collectors.joining("\n"));

      log.info("Error Output: {}", errorOutput);

      int exitCode = process.waitFor();
      log.info("Process exited with code: {}", exitCode);

    } catch (IOException | InterruptedException e) {
      log.error("Exception has occurred while changing the permission of owner : {}", e);
    }
  }

  /**
   * Rewrites the whole file with all the loaded keys plus the token keys.
   */
  public void appendTokenInFile(String filePath, String fileName, CavGenerateNewTokenResponse authResponse, boolean hasCluster) {
    try {
      Properties properties = loadProperties(filePath, fileName,hasCluster);

      for (CavGenerateNewToken cavGenerateNewToken : authResponse.getData()) {
        // A token with a node gets keys prefixed by node and separator. For example, node "n1"
        // gives "n1" + separator + the validity key name. A token without a node uses the bare key
        // names, so a later node-less entry overwrites an earlier one.
        if (cavGenerateNewToken.getNode() != null) {
          properties.setProperty(cavGenerateNewToken.getNode() + CAV_SECURE_TOKEN_KEY_SEPARATOR + CAV_SECURE_TOKEN_VALIDITY, String.valueOf(cavGenerateNewToken.getValidity_ms()));
          properties.setProperty(cavGenerateNewToken.getNode() + CAV_SECURE_TOKEN_KEY_SEPARATOR + CAV_SECURE_TOKEN_GENERATED_TIME, String.valueOf(cavGenerateNewToken.getGenerated_time()));
          properties.setProperty(cavGenerateNewToken.getNode() + CAV_SECURE_TOKEN_KEY_SEPARATOR + CAV_SECURE_TOKEN_KEY_NAME, String.valueOf(cavGenerateNewToken.getToken()));
        } else {
          properties.setProperty(CAV_SECURE_TOKEN_VALIDITY, String.valueOf(cavGenerateNewToken.getValidity_ms()));
          properties.setProperty(CAV_SECURE_TOKEN_GENERATED_TIME, String.valueOf(cavGenerateNewToken.getGenerated_time()));
          properties.setProperty(CAV_SECURE_TOKEN_KEY_NAME, String.valueOf(cavGenerateNewToken.getToken()));
        }
      }
      // Repeats loadProperties' path resolution because that method does not return the path it
      // resolved. Keep the two in step.
      if (filePath == null) {
        filePath = getCavSecureRestHandlerPath();
      }
      if(hasCluster){ filePath = filePath + "/cluster";}
      FileOutputStream outStream = new FileOutputStream(filePath + "/" + fileName);
      properties.store(outStream, "Properties");
      outStream.close();
    } catch (Exception e) {
      log.error("Exception has occurred in Append Token In File Method : {}", e);
    }
  }

  /**
   * Returns the stored properties, or null if loading-independent steps such as the write fail.
   */
  public Properties appendAuthInFile(String filePath, String fileName, String authHeader, boolean hasCluster) {
    try {
      Properties properties = loadProperties(filePath, fileName,hasCluster);
      properties.setProperty(CAV_SECURE_AUTH_PROPERTIES_VALIDITY_PERIOD,VALIDITY_PERIOD);
      properties.setProperty(CAV_SECURE_AUTH_PROPERTIES_AUTH, authHeader);
      if (filePath == null) {
        filePath = getCavSecureRestHandlerPath();
      }
      if(hasCluster){ filePath = filePath + "/cluster";}
      FileOutputStream outStream = new FileOutputStream(filePath + "/" + fileName);
      properties.store(outStream, "Properties");
      outStream.close();
      return properties;
    } catch (Exception e) {
      log.error("Exception has occurred in Append Token In File Method : {}", e);
    }
    return null;
  }

  public static String getCavSecureRestHandlerPath() {
    return getWorkPath() + "/CavSecureRestHandler/bin";
  }

  /**
   * Checks the NS_WDIR system property first, then the NS_WDIR environment variable, then an
   * OS-based default under /home/appuser/work. Each result is assigned to workPath, so it is
   * cached.
   */
  public static String getWorkPath() {
    try {
      if (workPath != null) {
        return workPath;
      }
      String osname = System.getProperty("os.name").trim().toLowerCase();
      // check whether the workpath is passed through properties or not
      workPath = System.getProperty("NS_WDIR");

      if (workPath == null) {
        // check whether the workpath is exported through the environment
        workPath = System.getenv("NS_WDIR");
        if (workPath != null) {
          return workPath;
        }

        // os.name values such as "Windows 10" lower-case to a "win" prefix and select the C: drive
        // default.
        if (osname.startsWith("win")) {
          workPath = "C:/home/appuser/work";
        } else {
          workPath = "/home/appuser/work";
        }
      }

      return workPath;
    } catch (Exception e) {
      return workPath;
    }
  }

  /**
   * mkdirs also creates missing parent directories. Its boolean result is ignored, so a failed
   * creation surfaces later when the file is opened.
   */
  public static void createClusterPath(String filePath) {
    try {

      File cluster = new File(filePath);
      if (!cluster.exists()) {
        log.info("Cluster directory not exist so creating dir.");
        cluster.mkdirs();
      }
      log.info("cluster dir Path :  {}", filePath);
    } catch (Exception e) {
      log.error("Exception - ", e);
    }
  }
}
