/*
 * Joins the numbered files part1.pcm to partN.pcm under StaticVariables.AbsPath into one sample
 * array, copies the same samples to finish.pcm, and fills a second array with them in reverse
 * order. run() must be called before the getters, which return null arrays and a length of zero
 * until then. A first pass sums the file sizes so that both arrays are allocated once. A second
 * pass reads each part in turn and places each sample at one running index in all three outputs.
 */
package ru.jalvetor.android.inverser.core;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import ru.jalvetor.android.inverser_lite.StaticVariables;

public class BufferStream  {

    private short[] _fullMusic;
    private short[] _fullRevertMusic;
    private int _musicLength;
    private int _filesCount;

    /**
     * count_ is the number of part files, numbered from 1, so a count of 3 reads part1 to part3.
     */
    public BufferStream(int count_) {
        _musicLength = 0;
        _filesCount = count_;

    }

    //get
    public short[] GetMusicBuffer() {
        return _fullMusic;
    }

    //get
    public short[] GetRevertMusicBuffer() {
        return _fullRevertMusic;
    }

    //get
    public int GetBufferLength() {
        return _musicLength;
    }

    public void run()  {
        try {
            File fileForFinish = new File(StaticVariables.AbsPath+"finish.pcm");
            OutputStream os = new FileOutputStream(fileForFinish);
            BufferedOutputStream bos = new BufferedOutputStream(os, StaticVariables.BufferSize);
            DataOutputStream dos = new DataOutputStream(bos);

            // First pass reads sizes only, at two bytes per sample; for example, parts of 8 and 6
            // bytes give a total length of 7.
            for (int counter = 0; counter < _filesCount; counter++) {
                File file = new File(StaticVariables.AbsPath + "part" + (counter + 1) + ".pcm");
                _musicLength += (int) (file.length() / 2);
            }
            _fullMusic = new short[_musicLength];
            _fullRevertMusic = new short[_musicLength];
            int global_i = 0;
            for (int counter = 0; counter < _filesCount; counter++) {
                System.gc();
                File file = new File(StaticVariables.AbsPath + "part" + (counter + 1) + ".pcm");
                InputStream is = new FileInputStream(file);
                BufferedInputStream bis = new BufferedInputStream(is, StaticVariables.BufferSize);
                DataInputStream dis = new DataInputStream(bis);
                while (dis.available() > 0) {
                    _fullMusic[global_i] = dis.readShort();
                    dos.writeShort(_fullMusic[global_i]);
                    // Mirror index: with a length of 7, sample 0 lands at 6 and sample 6 at 0. The
                    // reversed array is the whole joined recording backwards, not each part
                    // reversed in place.
                    _fullRevertMusic[_musicLength - 1 - global_i] = _fullMusic[global_i];
                    global_i++;

                }
                dis.close();
            }

            dos.close();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
