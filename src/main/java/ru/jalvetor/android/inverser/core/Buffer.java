/*
 * Loads a file of big-endian 16-bit samples into a short array, either in file order or back to
 * front, depending on the direction passed to the constructor. The caller constructs it and calls
 * run(). Only then do the getters return the array and its length; before that they return null
 * and zero.
 */
package ru.jalvetor.android.inverser.core;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import ru.jalvetor.android.inverser_lite.StaticVariables;

public class Buffer {

    private short[] _music;
    private int _musicLength;
    private int _direction;
    private File _file;

    //get
    public short[] GetMusicBuffer() {
        return _music;
    }

    public Buffer(File file_, int direction_) {
        _file = file_;
        _direction = direction_;
    }

    //get
    public int GetBufferLength() {
        return _musicLength;
    }

    public void run()  {
        try {

        // Two bytes per sample, so a 10-byte file gives a length of 5.
        _musicLength = (int) (_file.length() / 2);

        _music = new short[_musicLength];
        InputStream is = new FileInputStream(_file);
        BufferedInputStream bis = new BufferedInputStream(is, StaticVariables.BufferSize);
        DataInputStream dis = new DataInputStream(bis);
        int i = 0;
        // 0 = forward, 1 = reversed
        if (_direction == 0) {
            while (dis.available() > 0) {
                _music[i] = dis.readShort();
                i++;
            }
            }
        else if (_direction == 1) {

            while (dis.available() > 0) {
                // Reversed fill: with 5 samples the first sample read goes to index 4 and the last
                // to index 0.
                _music[_musicLength - 1 - i] = dis.readShort();
                i++;
            }
        }
        dis.close();
        System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
