/*
 * Wraps a shared remote-call client in one process-wide entry point for logging in, attaching to a
 * mailbox schema and saving or reading nodes, descriptions, tags, microsheets and files. Calls
 * must follow a fixed order. login initializes ExportGsonClient against the login server. connect
 * then rebinds it to the chosen schema and to a per-user channel. The query methods pass the
 * static currentUser id and schemaName that connect stored, and most other methods are one-line
 * delegations that only add a default flag.
 */
package eu.privovia.export.main;

import eu.privovia.export.dao.FilterRule;
import eu.privovia.export.dao.PrivoviaFile;
import eu.privovia.export.dao.PrivoviaMicrosheet;
import eu.privovia.export.dao.PrivoviaNode;
import eu.privovia.export.dao.Microsheet_Query_Result;
import eu.privovia.export.dao.NodeFilter;
import eu.privovia.export.dao.SchemaBean;
import eu.privovia.export.dao.Users;
import eu.privovia.export.utils.Utils;
import eu.privovia.filetransfer.FileTransferStatusListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

import unnamed.SecureTcpProxyConfig;
import unnamed.TransferListener;

public class PrivoviaClient {
	
	/**
	 * Default transport handed to ExportGsonClient.initialize; replacing it with setProxyInterface
	 * takes effect only on the next login call.
	 */
	private TcpProxyInterface proxyInterface = new SecureTcpProxyConfig();
 
	/**
	 * Created eagerly at class load, so getInstance never returns null and other classes cannot
	 * create further instances.
	 */
	private static PrivoviaClient instance = new PrivoviaClient();
	
	private PrivoviaClient() {
	}
	
	public void setProxyInterface(TcpProxyInterface proxyInterface) {
		this.proxyInterface = proxyInterface;
	}

	private boolean validateIp(String ip){
		if(ip.contains("tcp://"))
			return true;		
		else
			return false;
		
	}
	

	public static  synchronized PrivoviaClient getInstance() {
		return instance;
	}		
	/**
	 * Exposes the server address held by the ExportGsonClient singleton; FileTransferClient reads
	 * it once when it is created.
	 */
	public static String getIpServer(){
		ExportGsonClient egc;
		 egc = ExportGsonClient.getInstance();
		 return(egc.getServerIp()); 			
	}
	
	/**
	 * Returns false when login returns null or when no schema's owner email equals mailBoxOwner;
	 * otherwise it connects to the first matching schema and returns that result.
	 */
	public Boolean loginAndConnect(String ip, String privoviaEmail, String privoviaPassword, String mailBoxOwner) throws URISyntaxException{
		List<SchemaBean> schemaList;		
		if ((schemaList = login(ip, privoviaEmail, privoviaPassword)) != null){
			for(SchemaBean schema: schemaList){
				if (schema.getOwner_email().equals(mailBoxOwner)){					
					return (connect(schema));  
				}
			}

		}
			
		return false;
	}
	
	public List<SchemaBean> login(String ip, String privoviaEmail, String privoviaPassword){
		if (!validateIp(ip)){
			return null;
		}
		ExportGsonClient.initialize(ip, "login_server", "TestClient", proxyInterface);		
		return ExportGsonClient.getInstance().login(privoviaEmail, privoviaPassword);
	}
	
	public Boolean connect(SchemaBean schema) throws URISyntaxException{
		ExportGsonClient egc;
		egc = ExportGsonClient.getInstance() ;
		// Stored statically, so every later query targets this schema until connect runs again.
		ExportGsonClient.schemaName = Utils.escapeForSchema(schema.getLongName());
		ExportGsonClient.serverIp=schema.getIp();
		egc.serverName = "rmi:channelManager";
		egc.clientName = "rmi:TestClient";
		egc.url = "tcp://"+schema.getIp()+":"+schema.getPort();
		egc.rebuildGSON("TestClient");
		// currentUser is assigned even when null, which makes connected report false after a
		// failed lookup.
		if ( ( ExportGsonClient.currentUser = (Users)egc.invoke("getUserByLoginToken",
				"returnUser", ExportGsonClient.loginToken,ExportGsonClient.schemaName)) != null) {
			Integer channel;
			if ((channel = (Integer)egc.invoke("openChannel","returnInteger",ExportGsonClient.currentUser,
					ExportGsonClient.schemaName)) != null) {
				// switch over to the dedicated channel opened for this user
				String channelName = ExportGsonClient.currentUser.getLogin_name();
				egc.serverName = "rmi:" +Utils.buildChannelName(channelName, channel, "server_");  
				channelName = Utils.buildChannelName(channelName, channel, "client_");
				egc.clientName = "rmi:"+channelName;
				egc.url = "tcp://"+schema.getIp()+":"+channel;		
				egc.rebuildGSON(channelName);	
				return true;				
			}
		}		
			
		return false;	
		
	}	
		
	/**
	 * The local checks come first, so no remote call is made before connect; a null keepAlive
	 * answer counts as not connected.
	 */
	public boolean connected(){
		ExportGsonClient egc;		
		ExportGsonClient.getInstance();
		if(ExportGsonClient.getServerIp() == null || ExportGsonClient.currentUser == null)
			return false;
		egc = ExportGsonClient.getInstance();
		Boolean alive = (Boolean)egc.invoke("keepAlive",
				"returnBoolean", egc.clientName,
				ExportGsonClient.currentUser.getId());
		if (alive != null && alive.booleanValue())
			return true;
		
		else
			return false;
	}
	/**
	 * Overloads without isPublic pass false.
	 */
	public Long savePrivoviaNode(Long parentId, String nodeName){	
		return ExportGsonClient.getInstance().saveNode(parentId, nodeName, false);
	}
	public Long savePrivoviaNode(Long parentId, String nodeName, Boolean isPublic){
		return ExportGsonClient.getInstance().saveNode(parentId, nodeName, isPublic);
	}
	public Boolean savePrivoviaDescription(Long nodeId, String description){			
		return ExportGsonClient.getInstance().saveDescription(nodeId, description, false);		
	}
	public Boolean savePrivoviaDescription(Long nodeId, String description, Boolean isPublic){
		return ExportGsonClient.getInstance().saveDescription(nodeId, description, isPublic);
	}
	public Boolean savePrivoviaTags(Long nodeId, Map<String,List<String>> tagsMap, boolean append){		
		return ExportGsonClient.getInstance().saveTags(nodeId, tagsMap, append, false);
	}
	public Boolean savePrivoviaTags(Long nodeId, Map<String,List<String>> tagsMap, boolean append, boolean isPublic){		
		return ExportGsonClient.getInstance().saveTags(nodeId, tagsMap, append, isPublic);
	}

	public Boolean savePrivoviaMicrosheet(Long nodeId, Map<String, List<Map<String, String>>> microSheetContent, boolean append){
		return ExportGsonClient.getInstance().saveMicrosheet(nodeId, microSheetContent, append, false);
	}
	public Boolean savePrivoviaMicrosheet(Long nodeId, Map<String, List<Map<String, String>>> microSheetContent, boolean append, Boolean isPublic){
		return ExportGsonClient.getInstance().saveMicrosheet(nodeId, microSheetContent, append, isPublic);
	}
	/**
	 * Requires a prior successful connect, because currentUser is dereferenced here and a null
	 * value throws NullPointerException.
	 */
	public Microsheet_Query_Result queryMicrosheet(Long nodeId,  List<Long> tagIds, Integer projectionLimit, boolean queryChildren, List<FilterRule> params){
		return((Microsheet_Query_Result)ExportGsonClient.getInstance().invoke("queryMicrosheet", "returnMicrosheet_Query_Result",
				nodeId, tagIds, projectionLimit, queryChildren, params, ExportGsonClient.currentUser.getId(), ExportGsonClient.schemaName));
	}
	
	/**
	 * This overload passes overwrite as false; only the comment overload goes through
	 * saveFileWithComment.
	 */
	public Boolean savePrivoviaFile(Long nodeId, File localSourceFile, FileTransferStatusListener log) throws FileNotFoundException{
		return ExportGsonClient.getInstance().saveFile(localSourceFile, nodeId, log, false);
	}
	public Boolean savePrivoviaFile(Long nodeId, File localSourceFile, FileTransferStatusListener log, boolean overwrite) throws FileNotFoundException{
		return ExportGsonClient.getInstance().saveFile(localSourceFile, nodeId, log, overwrite);
	}
	public Boolean savePrivoviaFile(Long nodeId, File localSourceFile, FileTransferStatusListener log, boolean overwrite, String comment) throws FileNotFoundException{
		return ExportGsonClient.getInstance().saveFileWithComment(localSourceFile, nodeId, log, overwrite, comment);
	}
	
	public void downloadPrivoviaFile(PrivoviaFile file, File targetFile, FileTransferStatusListener log) throws Exception{
		ExportGsonClient.getInstance().downloadFile(file, targetFile, log);
	}
	
	/**
	 * The unchecked cast relies on the remote reply type, and currentUser must already be set by
	 * connect.
	 */
	public List<PrivoviaNode> getChildrenNodes(Long rootNode, NodeFilter filter){
		return (  List<PrivoviaNode> )ExportGsonClient.getInstance().invoke("getChildrenNodesAPI", "returnPrivoviaNodeList",
				 rootNode, filter,ExportGsonClient.currentUser.getId(),
				ExportGsonClient.schemaName);
	}
	public List<PrivoviaFile> getPrivoviaFiles(Long attachedToNodeId){
		return ((List<PrivoviaFile>)ExportGsonClient.getInstance().invoke("getPrivoviaFilesAPI", "returnPrivoviaFileList",
				 attachedToNodeId,ExportGsonClient.currentUser.getId(),
				ExportGsonClient.schemaName));
	}
	
	public List<PrivoviaMicrosheet> getMicrosheetsForNodes(List<Long> nodeIds, boolean applyFilter){
		return ((List<PrivoviaMicrosheet>)ExportGsonClient.getInstance().invoke("getMicrosheetsForNodesAPI", "returnPrivoviaMicrosheetList",
				 nodeIds, applyFilter,ExportGsonClient.currentUser.getId(),
				ExportGsonClient.schemaName));
	}

	
	@SuppressWarnings({ "unchecked" })
	private static boolean login_example1(){
		List<SchemaBean> schemaList = null;
		boolean ret = false;		
		try {
			schemaList = getInstance().login("tcp://192.168.1.222:33333", "user.one@mail.example", "<password>");
			ret = getInstance().connect(schemaList.get(0));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private static boolean login_example2(){
		try {
			return getInstance().loginAndConnect("tcp://192.168.1.222:33333", "user.one@mail.example", "<password>", "user.two@mail.example");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Shows the call order: connect, create a public node with a null parent id, then attach
	 * description, null tags and a null microsheet to the returned id.
	 */
	public static void main(String[] args) {	
		try {
			Boolean check = getInstance().loginAndConnect("tcp://localhost:33333", "user.one@mail.example", "<password>", "user.one@mail.example");
			System.out.println("Connected: " + check);
			if (check) {
				Long parentId = null;
				Long nodeId = getInstance().savePrivoviaNode(parentId, "from export", true);
				getInstance().savePrivoviaDescription(nodeId, "from export", true);
				getInstance().savePrivoviaTags(nodeId, null, false, true);
				getInstance().savePrivoviaMicrosheet(nodeId, null, false, true);				
								
			}
		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		}
		
		
	}

	/**
	 * Supplies a listener for the savePrivoviaFile and downloadPrivoviaFile calls.
	 */
	public static FileTransferStatusListener buildFileTransferListener() {		 
		return new TransferListener();
	}

}
