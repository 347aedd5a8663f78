/*
 * Starts logging to updater.log, then creates and shows the updater window.
 */
package dever;

import gui.Skeleton;

import utils.Logger;

public class Starter {

	public static void main(String[] args) {
		Logger.getInstance(6, "updater.log");
		Skeleton.getInstance();
	}

}
