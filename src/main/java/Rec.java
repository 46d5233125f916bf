/*
 * Keeps one name and one time as a single record in the record store timeRMS. read loads the first
 * record into str and time. save writes them over that record, or adds a record when the store is
 * empty. The record is a UTF string followed by an int, written by saveRec and read back in the
 * same order by readRec.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class Rec 
{
	String str;
	int time;
	RecordStore rs = null;
	RecordEnumeration re = null;
	public Rec(String userName,int userTime)
	{
		this.str = userName;
		this.time = userTime;
	}
	
	

	public void read() 
	{
		try 
		{
			rs = RecordStore.openRecordStore("timeRMS",true);
			re = rs.enumerateRecords(null, null, false);
			// With no record in the store, str and time keep the values passed to the constructor.
			if(re.numRecords() == 0)
			{
				rs.closeRecordStore();
				return;
			}
			readRec(re.nextRecord());//读取
			rs.closeRecordStore();
		} 
		catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
		} 
	}
	
	private void readRec(byte[] input) throws IOException 
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(input);
		DataInputStream dis = new DataInputStream(bais);
		str = dis.readUTF();//读取记录的字符串
		time = dis.readInt();//读取时间
		dis.close();
		bais.close();
	}

	/**保存用户名称和时间*/
	public void save()//保存 
	{
		try {
			rs = RecordStore.openRecordStore("timeRMS", true);
			re = rs.enumerateRecords(null, null, false);
			byte[] bs = saveRec();
			if(re.numRecords() == 0)
			{
				rs.addRecord(bs, 0, bs.length);//记录不存在
			}
			else
			{
				// Overwriting the first record in the enumeration keeps the store at one record.
				int id = re.nextRecordId();
				rs.setRecord(id, bs, 0, bs.length);//id记录 
			}
			rs.closeRecordStore();
		} 
		catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
		} 
	}
	/**将名称和时间写入字节数组*/
	private byte[] saveRec() throws IOException  
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// The field order must match readRec: the UTF string first, then the int.
		dos.writeUTF(str);
		dos.writeInt(time);
		byte[] b = baos.toByteArray();
		dos.close();
		baos.close();
		return b;
	}
  
}
