package pid;

/**
 * Callbacks through which each application defines its PID file format and what happens when
 * another copy is running.
 */
public interface PidCheckingInterface {

	public boolean deletePidFileWithShutdownHook();

	public void handleOldProcessRunning(PidJsonBean oldPidInstance);

	/**
	 * @return String representing possible, uniquely identified process names, as
	 *         evaluated on Windows.
	 */
	public String[] getPossibleProcessNames();

	public String generatePidFile(int pid);

	public PidJsonBean decodePidFile(String jsonContent);
}
