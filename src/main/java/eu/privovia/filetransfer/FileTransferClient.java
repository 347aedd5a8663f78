/*
 * Moves files between this client and a file server over sockets with Java object streams. Callers
 * queue jobs with addJob. A dispatcher thread, started by the first getInstance, hands one job per
 * cycle to a cached thread pool as a task. The tasks call back into the private socket code
 * through the static helpers. Both directions verify content with a SHA-1 checksum and report
 * progress, success or errors to the job's listener.
 */
package eu.privovia.filetransfer;

import eu.privovia.export.main.PrivoviaClient;
import eu.privovia.export.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.FileTransferTask;
import unnamed.FileTransferTask2;
import unnamed.StreamCopyTask;
import unnamed.UploadResultReader;

public class FileTransferClient implements Runnable {

	/**
	 * Captured once when the singleton is built, so reconnecting later to another server is not
	 * picked up.
	 */
	private String ipServer;
	private int port = 33332;
	/**
	 * Used as the socket read timeout; a read blocked longer throws SocketTimeoutException.
	 */
	private int maxTimeout = 30*1000;  // 30 seconds
	/**
	 * Shared by addJob and the dispatcher thread.
	 */
	private Vector<FileTransferJob> jobs;
	private ExecutorService executor;
	
	private FileTransferClient() {		
		this.jobs = new Vector<FileTransferJob>();
		this.executor = Executors.newCachedThreadPool();
		this.ipServer = PrivoviaClient.getIpServer();
		Thread t = new Thread(this);
		t.setName("FileTransferClient");
		t.start();
	}
	
	private static FileTransferClient instance = null;
	
	public synchronized static FileTransferClient getInstance() {
		if (instance == null) {
			instance = new FileTransferClient();			
		}
		return instance;
	}
	
	public synchronized void addJob(FileTransferJob job) {
		jobs.add(job);
	}
	
	@Override
	public void run() {
		while (true) {
			try {
				// one job is dispatched per polling cycle
				if (jobs.size() > 0) {
					// Jobs leave in FIFO order, and with the 100 ms sleep at most about ten are
					// dispatched per second, while the transfers themselves run in parallel.
					FileTransferJob job = jobs.remove(0);
					switch (job.commandType) {
					case UPLOAD_TO_SERVER:
						executor.submit(new FileTransferTask(this, job));
						break;
					case DOWNLOAD_FROM_SERVER:
						executor.submit(new FileTransferTask2(this, job));
						break;
					}					
				}
				try { Thread.sleep(100); } catch (InterruptedException e) {}
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends command, remote name and expected checksum, reads the length, then alternates data
	 * chunks with acknowledgements of the running byte count. A length of 0 or less is reported as
	 * FileNotFound, and the final completed or error call is skipped, so the listener hears once.
	 */
	private void downloadFromServer(FileTransferJob job) throws IOException {			
		Socket socket = new Socket(ipServer, port);
		socket.setSoLinger(false, 0);
		socket.setSoTimeout(maxTimeout);
		ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
		// The ObjectInputStream constructor blocks until it reads the peer's stream header, so the
		// output stream is created first.
		ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());  
		oos.writeObject(FileTransferJob.CommandType.DOWNLOAD_FROM_SERVER);
		oos.writeObject(job.remoteFile);
		oos.writeObject(job.checksum);		
		oos.flush();
		FileTransferStatusListener.Messages transferResult = null;		
		// 1° step: apertura del file di destinazione
		FileOutputStream targetFile = new FileOutputStream(job.localPath);
		// 2° step: variabili di stato del trasferimento
		byte BUFFER[] = new byte[512*1024];
		long totalRead = 0;
		int  nRead = 0;
		long fileLength = 0;
		// 3° step: lettura del file dalla socket 		
		if ( (fileLength = ois.readLong()) > 0) {
			try {
				// For a 1,000,000-byte file, chunks of up to 524,288 bytes arrive and each
				// acknowledgement carries the cumulative total, ending at 1,000,000.
				while ((totalRead < fileLength) && ((nRead = ois.read(BUFFER, 0, BUFFER.length)) > 0)) {
					totalRead += nRead;
					targetFile.write(BUFFER, 0, nRead);
					targetFile.flush();		
					oos.writeObject(totalRead);
					oos.flush();					
					job.listener.bytesReceived(totalRead, fileLength);
				}				
			}
			catch (SocketTimeoutException e) {
				transferResult = FileTransferStatusListener.Messages.Timeout;
			}	
		}
		else {
			job.listener.error(FileTransferStatusListener.Messages.FileNotFound.toString());
		}
		// 4° step: verifica checksum file di destinazione
		if (transferResult == null) {
			String checksumDestinationFile = Utils.getSha1Checksum(new File(job.localPath));													
			if (checksumDestinationFile.equals(job.checksum)) {
				transferResult = FileTransferStatusListener.Messages.Transfer_completed;
			}
			else {
				transferResult = FileTransferStatusListener.Messages.Checksum_differs;						
			}
		}
		// 5° step: invio esito sessione di trasferimento			
		oos.writeObject(transferResult);	
		oos.flush();
		if (fileLength > 0) {
			if (transferResult == FileTransferStatusListener.Messages.Transfer_completed)
				job.listener.completed();
			else
				job.listener.error(transferResult.toString());
		}
		targetFile.close();
		oos.close();
		ois.close();       
		socket.close();    
	}
	
	private void uploadFileToServer(FileTransferJob job) throws IOException {
		File sourceFile = new File(job.localPath);
		Socket socket = new Socket(ipServer, port);
		socket.setSoLinger(false, 0);
		socket.setSoTimeout(maxTimeout);
		ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
		ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());  
		// 1° step: calcolo checksum del file sorgente
		String checksum = Utils.getSha1Checksum(sourceFile);
		oos.writeObject(FileTransferJob.CommandType.UPLOAD_TO_SERVER);
		oos.writeObject(job.remoteFile);
		oos.writeObject(checksum);		
		oos.writeLong(sourceFile.length());
		oos.flush();
		// 2° step: apertura del file sorgente
		BufferedInputStream bufferedInputStream  = new BufferedInputStream(new FileInputStream(sourceFile));		
		// 3° step: buffer di invio
		byte BUFFER[] = new byte[1024*1024];
		
		// the file is sent and the server's answers are read concurrently
		List<Callable<FileTransferStatusListener.Messages>> tasks = new LinkedList<Callable<FileTransferStatusListener.Messages>>();
		// Copying and result reading run on separate pool threads, so acknowledgements are
		// consumed while data is still written.
		StreamCopyTask copyTask = new StreamCopyTask(bufferedInputStream, BUFFER, oos);				
		UploadResultReader reader = new UploadResultReader(this, ois, job, sourceFile);
		tasks.add(copyTask);
		tasks.add(reader);
		
		try {
			List<Future<FileTransferStatusListener.Messages>> resultsList = executor.invokeAll(tasks);
			FileTransferStatusListener.Messages transferResult = null;
			// Futures come back in task order, so the reader's result overrides the copy task's
			// unless the reader failed; if both fail, the listener is told interrupted.
			for (Future<FileTransferStatusListener.Messages> future : resultsList) {
				if (future != null) {
					try {
						transferResult = future.get();
					}
					catch (ExecutionException e) {
						e.printStackTrace();				
					}
				}
			}
			if (transferResult != null) {
				switch (transferResult) {
				case Transfer_completed:
					job.listener.completed();
					break;
				default:
					job.listener.error(transferResult.toString());
					break;
				}
			}
			else {
				job.listener.interrupted();
			}
		} catch (InterruptedException e) {
			job.listener.interrupted();
		}	
		bufferedInputStream.close();
		oos.close();
		ois.close();       
		socket.close();    
	}	

	/**
	 * A read timeout yields null instead of an exception.
	 */
	private Object getBytesTransmitted(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		Object result = null;
		try {
			result = ois.readObject();
		}
		catch (SocketTimeoutException e) {			
			e.printStackTrace();						
					}
		return result;
	}
	
	/**
	 * These static bridges let the task classes reach the private transfer methods.
	 */
	public static void uploadFile(FileTransferClient target, FileTransferJob job) throws IOException {
		target.uploadFileToServer(job);
	}

	public static void downloadFile(FileTransferClient target, FileTransferJob job) throws IOException  {
		target.downloadFromServer(job);
	}
	
	public static Object readTransmitted(FileTransferClient fileTransferClient, ObjectInputStream ois) throws IOException, ClassNotFoundException {
		return fileTransferClient.getBytesTransmitted(ois);
	}
		
}
