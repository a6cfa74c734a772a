/*
 * Saves Main's two equation strings and four int settings to the record store "nastaveni", one
 * value per record. save deletes the store, recreates it and appends records in a fixed order, and
 * load reopens it and reads records back from id 1 in the same order, so the two sequences must
 * stay aligned. The read and write helpers work on whichever store save or load has opened and
 * swallow exceptions. A failed readInt yields -1 and a failed readString yields "".
 */
package unnamed;

import Calvetor.Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SettingsStore{
    private RecordStore store;
    private Main main;
    /**
     * Id of the next record to read; load starts it at 1 because that is the first id in a freshly
     * created store.
     */
    private int recordIndex;
    public SettingsStore(Main m){
        store=null;
        recordIndex=0;
        main=m;
    }
    public void writeInt(int myInt){
        try{
            ByteArrayOutputStream arr=new ByteArrayOutputStream();
            DataOutputStream out= new DataOutputStream(arr);
                out.writeInt(myInt);
            byte[] bytes=arr.toByteArray();
                // Each call appends a new record, so record ids follow the order of the writes in
                // save.
                store.addRecord(bytes, 0, bytes.length);
                }
        catch(IOException e){}
        catch(RecordStoreNotFoundException e){}
        catch(RecordStoreException e) {}
    }
    public void writeString( String myString){
        try{
            ByteArrayOutputStream arr=new ByteArrayOutputStream();
            DataOutputStream out= new DataOutputStream(arr);
                out.writeUTF(myString);
            byte[] bytes=arr.toByteArray();
                store.addRecord(bytes, 0, bytes.length);
                }
        catch(IOException e) {}
        catch(RecordStoreNotFoundException e) {}
        catch(RecordStoreException e) {}
    }
    public int readInt(){
        int i=-1;
        try{
            ByteArrayInputStream arr=new ByteArrayInputStream(store.getRecord(recordIndex));
            DataInputStream in=new DataInputStream(arr);
                i=in.readInt();
            // Advanced only after a successful read, so a failed read leaves the next call on the
            // same record id.
            recordIndex++;
        }
        catch(IOException e){}
        catch(RecordStoreNotFoundException e) {}
        catch(RecordStoreException e) {}
        return i;
    }
    public String readString(){
        String s="";
        try{
            ByteArrayInputStream arr=new ByteArrayInputStream(store.getRecord(recordIndex));
            DataInputStream in=new DataInputStream(arr);
                s=in.readUTF();
            // As in readInt, the index moves on only when the record was read and decoded.
            recordIndex++;
        }
        catch(IOException e) {}
        catch(RecordStoreNotFoundException e){}
        catch(RecordStoreException e) {}
        return s;
    }
    public void save(){
        // Deleting first means the recreated store starts empty, so the first string gets id 1 and
        // matches load's starting index; a missing store is simply ignored.
        try{RecordStore.deleteRecordStore("nastaveni");}
        catch(RecordStoreNotFoundException e) {}
        catch(RecordStoreException e) {}
        try{
            store=RecordStore.openRecordStore("nastaveni", true);
            // Order here is the storage layout: equations at ids 1 and 2, then xScale,
            // unitPosition, firstGraph and secondGraph at ids 3 to 6.
            writeString(main.equations[0]); //první funkce
            writeString(main.equations[1]); //druhá funkce
            writeInt(main.xScale);//měřítko x
            writeInt(main.unitPosition);//pozice jednotky
            writeInt(main.firstGraph);//první zobraz
            writeInt(main.secondGraph);//druhý zobraz
            store.closeRecordStore();
        }
        catch(RecordStoreNotFoundException e){}
        catch(RecordStoreException e) {}
    }
    public void load(){
        try{
            // With create set to false a missing store throws, so Main keeps its current values
            // when nothing was saved.
            store=RecordStore.openRecordStore("nastaveni", false);
            recordIndex=1;
            main.equations[0]=readString(); //první funkce
            main.equations[1]=readString(); //druhá funkce
            main.xScale=readInt();//měřítko x
            main.unitPosition=readInt();//pozice jednotky
            main.firstGraph=readInt();//zobrazované grafy
            main.secondGraph=readInt();
        }
        catch(RecordStoreNotFoundException e) {}
        catch(RecordStoreException e){}
        // Closing sits in its own try so it runs even after a failed read; NullPointerException
        // covers store still being null when no store has been opened yet.
        try{store.closeRecordStore();}
        catch(RecordStoreNotOpenException e){}
        catch(RecordStoreException e) {}
        catch(NullPointerException e){}
    }
}
