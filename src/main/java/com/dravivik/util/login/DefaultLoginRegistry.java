package com.dravivik.util.login;

import com.dravivik.util.Data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

/**
 * Default implementation of the LoginRegistry interface.
 */
public class DefaultLoginRegistry implements LoginRegistry {
    private final static Logger logger = Logger.getLogger(DefaultLoginRegistry.class.getName());

    private volatile Preferences preferences = null;
    private volatile ProtectedInfoCodec protectedInfoCodec = null;
    private int minGarbageBytes = 8; // minimum number of bytes for garbage data
    private int maxGarbageBytes = 32; // maximum number of bytes for garbage data
    private SecureRandom secureRandom = new SecureRandom();

    /**
     * Create a DefaultLoginRegistry instance.
     */
    public DefaultLoginRegistry() {
    }

    public DefaultLoginRegistry(ProtectedInfoCodec protectedInfoCodec) {
        this();
        this.protectedInfoCodec = protectedInfoCodec;
    }

    /**
     * Get the previously stored password for the identified user and server.
     * 
     * @return new char[] if previously stored password exists, null otherwise.
     * @throws IOException
     */
    @Override
    public char[] getStoredPassword(String realm, String userName) throws IOException {
        // Fast check: return quickly if something is broken...
        String key = createKey(realm, userName);
        if (key == null) {
            return null;
        }
        Preferences prefs = getPreferences();
        if (prefs == null) {
            return null;
        }

        // See if a value exists in the preferences...
        String value = prefs.get(key, /*def*/null);
        if (value == null) {
            return null;
        }
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("getStoredPassword: " + key);
        }

        // Yes so unprotect it and return it to us...
        byte[] data = null;
        try {
            ProtectedInfoCodec codec = getProtectedInfoCodec();
            data = codec.decryptBytes(value);
            return ungarbage(data, realm, userName);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Hack: tunnel checked exception upwards via an unchecked one...
            throw new RuntimeException(e);
        } finally {
            if (data != null) {
                Arrays.fill(data, (byte) 0);
            }
        }
    }

    /**
     * Set the stored password for the identified user and server.
     * 
     * @throws IOException
     */
    @Override
    public void setStoredPassword(String realm, String userName, char[] userPass) throws IOException {
        // Just forward this to the storePassword(...) method...
        storePassword(realm, userName, userPass);
    }

    /**
     * Clear the previously stored password for the identified user and server.
     * 
     * @throws IOException
     */
    @Override
    public void clearStoredPassword(String realm, String userName) throws IOException {
        // Just forward this to the storePassword(...) method...
        storePassword(realm, userName, null); // null is the flag to clear the password!
    }

    /**
     * Store the password for the given user and server.
     * 
     * @param userPass
     *            is the new password to store using the preference node, or null to clear the stored password.
     * @return true if the password was changed, false otherwise.
     * @throws IOException
     */

    protected boolean storePassword(String realm, String userName, char[] userPass) throws IOException {
        // Fast check: return quickly if something is broken...
        String key = createKey(realm, userName);
        if (key == null)
            return false;
        Preferences prefs = getPreferences();
        if (prefs == null)
            return false;

        if (userPass != null) {
            // Password provided so protect it and stash it in the preferences...
            byte[] data = null;
            String value;
            try {
                data = garbage(realm, userName, userPass);
                ProtectedInfoCodec codec = getProtectedInfoCodec();
                value = codec.encryptBytes(data);
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                // Hack: Tunnel checked exception
                throw new RuntimeException(e);
            } finally {
                if (data != null) {
                    Arrays.fill(data, (byte) 0);
                }
            }
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("storePassword: " + key);
            }
            prefs.put(key, value);
            return true;
        } else {
            // Password explicitly cleared so nuke it from the preferences...
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("clearPassword: " + key);
            }
            prefs.remove(key);
            return true;
        }
    }

    /**
     * Create a protected data area that scrambles the password and other associated information.
     */
    private byte[] garbage(String realm, String userName, char[] userPass) throws IOException {
        byte[] passData = null;
        try {
            // Convert the character arrays into byte arrays (two bytes per character)
            byte[] realmData = char2ByteArray(realm.toCharArray());
            byte[] userData = char2ByteArray(userName.toCharArray());
            passData = char2ByteArray(userPass);

            // Determine number of random bytes to put in at the beginning of the data
            // in order to mix in some rubbish...
            int garbageSize = minGarbageBytes + (int) (secureRandom.nextDouble() * (maxGarbageBytes - minGarbageBytes));
            if (garbageSize > maxGarbageBytes)
                garbageSize = maxGarbageBytes;
            if (garbageSize < minGarbageBytes)
                garbageSize = minGarbageBytes;
            byte[] garbage = new byte[garbageSize];
            secureRandom.nextBytes(garbage);

            // Lay out the length-prefixed garbage, realm, user and password sections
            byte[] result = new byte[ /*lenleading*/4+
                                      /*garbage*/garbage.length+
                                      /*lenleading*/4+
                                      /*realmData*/realmData.length+
                                      /*lenleading*/4+
                                      /*userData*/userData.length+
                                      /*lenleading*/4+
                                      /*passData*/passData.length
                                      ];
            int resultOfs = 0;

            // Write number of leading garbage data bytes
            Data.setInt(result, resultOfs, garbage.length);
            resultOfs += 4 + garbage.length;

            // Write number of realm data bytes
            Data.setInt(result, resultOfs, realmData.length);
            resultOfs += 4 + realmData.length;

            // Write number of user data bytes
            Data.setInt(result, resultOfs, userData.length);
            resultOfs += 4 + userData.length;

            // Write number of password data bytes
            Data.setInt(result, resultOfs, passData.length);

            // Now go through and store it all, one after the other...
            resultOfs = 0;
            System.arraycopy(garbage, 0, result, resultOfs + 4, garbage.length);
            resultOfs += 4 + garbage.length;
            System.arraycopy(realmData, 0, result, resultOfs + 4, realmData.length);
            resultOfs += 4 + realmData.length;
            System.arraycopy(userData, 0, result, resultOfs + 4, userData.length);
            resultOfs += 4 + userData.length;
            System.arraycopy(passData, 0, result, resultOfs + 4, passData.length);
            resultOfs += 4 + passData.length;
            return result;
        } finally {
            if (passData != null) {
                Arrays.fill(passData, (byte) 0);
            }
        }
    }

    /**
     * Unpeel a protected data area to obtain the password and other associated information.
     */
    private char[] ungarbage(byte[] garbage, String realm, String userName) throws IOException {
        // Unpack the garbage...
        int ofs = 0;

        // Validate number of leading garbage data bytes
        int garbageSize = Data.getInt(garbage, ofs);
        if (garbageSize < 0)
            throw new IOException("Invalid stored password data!");
        ofs += 4 + garbageSize;

        // Validate realm data...
        int realmSize = Data.getInt(garbage, ofs);
        if (realmSize != realm.length() * 2)
            throw new IOException("Invalid stored password data!");
        char[] realmData = byte2CharArray(garbage, ofs + 4, realmSize);
        if (!realm.equals(new String(realmData)))
            throw new IOException("Invalid stored password data!");
        ofs += 4 + realmSize;

        // Validate user data...
        int userSize = Data.getInt(garbage, ofs);
        if (userSize != userName.length() * 2)
            throw new IOException("Invalid stored password data!");
        char[] userData = byte2CharArray(garbage, ofs + 4, userSize);
        if (!userName.equals(new String(userData)))
            throw new IOException("Invalid stored password data!");
        ofs += 4 + userSize;

        // Extract password...
        int passSize = Data.getInt(garbage, ofs);
        if (passSize < 0)
            throw new IOException("Invalid stored password data!");
        return byte2CharArray(garbage, ofs + 4, passSize);
    }

    private byte[] char2ByteArray(char[] arr) {
        int len = arr.length;
        byte[] data = new byte[len * 2];
        int off = 0;
        for (int i = 0; i < len; i++) {
            data[off++] = (byte) ((arr[i] & 0xff00) >> 8);
            data[off++] = (byte) (arr[i] & 0xff);
        }
        return data;
    }

    private char[] byte2CharArray(byte[] arr, int off, int len) {
        int num = len / 2;
        char[] data = new char[num];
        for (int i = 0; i < num; i++) {
            int v = ((arr[off++] & 0xff) << 8);
            v |= (arr[off++] & 0xff);
            data[i] = (char) v;
        }
        return data;
    }

    protected String createKey(String realm, String userName) throws IOException {
        ProtectedInfoCodec codec = getProtectedInfoCodec();
        if (codec == null)
            return null;

        // Build and return a String key that is the protected
        // values for the user name and realm
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        dos.writeUTF(userName);
        dos.writeUTF(realm);
        dos.flush();
        byte[] data = baos.toByteArray();
        dos.close();

        // Now hex it protected so that is made safe for the preferences
        try {
            String key = codec.encryptBytes(data);
            // Ensure key length is not too long...
            if (key.length() > 80) {
                key = key.substring(0, 80);
            }
            return key;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // Hack: tunnel checked exception upstreams
            throw new RuntimeException(e);
        }
    }

    private byte[] createCodecSalt(long v) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeLong(v);
            dos.flush();
            byte[] salt = baos.toByteArray();
            if (salt.length != 8) {
                throw new RuntimeException("Invalid salt length: " + salt.length);
            }
            return salt;
        } finally {
            dos.close();
        }
    }

    /**
     * Create the codec that the DefaultLoginRegistry uses internally in order to encrypt data (such as passwords) for storage.
     * 
     * @return ProtectedInfoCodec
     */
    private ProtectedInfoCodec createProtectedInfoCodec() {
        // Give a class that derives from this class an opportunity to return
        // it's own codec...
        ProtectedInfoCodec codec = createProtectedInfoCodecOverride();
        if (codec != null) {
            return codec;
        }

        // Else use an internal solution...
        try {
            // Derive the codec parameters from the class name and a fixed salt
            char[] pass = getClass().getName().toCharArray();
            byte[] salt = createCodecSalt(9049919172503978865L);
            int iterationCount = 1024;
            return new ProtectedInfoCodec(pass, salt, iterationCount);
        } catch (IOException e) {
            // Hack: tunnel checked exception upwards
            throw new RuntimeException(e);
        }
    }

    /**
     * Method that can be overriden in order to provide an alternative codec. Take note that the returned object IS allowed to be null in which case the class will attempt to construct and
     * utilize it's own instance.
     */
    protected ProtectedInfoCodec createProtectedInfoCodecOverride() {
        return null;
    }

    private ProtectedInfoCodec getProtectedInfoCodec() {
        if (protectedInfoCodec == null) {
            synchronized (this) {
                if (protectedInfoCodec == null) {
                    setProtectedInfoCodec(createProtectedInfoCodec());
                }
            }
        }
        return protectedInfoCodec;
    }

    private void setProtectedInfoCodec(ProtectedInfoCodec protectedInfoCodec) {
        this.protectedInfoCodec = protectedInfoCodec;
    }

    protected Preferences createPreferences() {
        // Use the package of a derivation as the prefs location...
        return Preferences.userNodeForPackage(getClass());
    }

    private Preferences getPreferences() {
        if (preferences == null) {
            synchronized (this) {
                if (preferences == null) {
                    setPreferences(createPreferences());
                }
            }
        }
        return preferences;
    }

    private void setPreferences(Preferences preferences) {
        this.preferences = preferences;
    }
}
