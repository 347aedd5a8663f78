/*
 * Builds the single updater window: a version field, a Start button and a read-only log area.
 * Pressing Enter in the field or pressing the button reads the updateURL property and puts the
 * field's text in place of %%user_choice%%. The resulting URL goes to
 * UpdaterLogic.takeCareUpdating, whose thread writes progress back through
 * appendToUnfoldedActions.
 */
package gui;

import dever.UpdaterLogic;

import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import utils.GeneralUtils;

public class Skeleton {

	private static Skeleton instance = null;
	private JFrame mainFrame;
	private JTextArea unfoldedActions;

	/**
	 * Creates the one instance on the first call, and that first call is what queues the window to
	 * be built.
	 */
	public static Skeleton getInstance() {
		if (instance == null) {
			instance = new Skeleton();
		}
		return instance;
	}

	private Skeleton() {

		igniteGUI();
	}

	public void igniteGUI() {

		// Frame creation is queued on the Swing event thread, so getInstance returns before
		// mainFrame and unfoldedActions are set.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				mainFrame = new JFrame(" " + "DEVER" + "-" + "UPDATER" + " ");
				mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

				// Must follow the frame's creation, since buildStructure adds its panel to
				// mainFrame.
				buildStructure();

				mainFrame.setLocationRelativeTo(null);
				mainFrame.pack();
				mainFrame.setVisible(true);
			}
		});
	}

	public void buildStructure() {
		JPanel content = new JPanel() {

			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				Graphics2D g2d = (Graphics2D) g;
				g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				// Fills the panel top to bottom, from two steps brighter to two steps darker than
				// its background colour.
				GradientPaint gp = new GradientPaint(0, 0, getBackground().brighter().brighter(), 0, getHeight(),
						getBackground().darker().darker());
				// apply gradient
				g2d.setPaint(gp);
				g2d.fillRect(0, 0, getWidth(), getHeight());
			}

		};

		MigLayout layout = new MigLayout("", "fill");

		content.setLayout(layout);

		Font defaultFont = new Font("Arial", Font.BOLD, 16);

		// ## GUI Items ##
		JLabel versionLabel = new JLabel("Versiune: ");
		versionLabel.setFont(defaultFont);
		// The field starts as stable, so by default a property ending in /%%user_choice%%.zip
		// becomes /stable.zip.
		final JTextField personalizedType = new JTextField("stable", 16);
		personalizedType.setFont(defaultFont);
		JButton startButton = new JButton("Start");
		unfoldedActions = new JTextArea(10, 3);
		unfoldedActions.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(unfoldedActions);

		personalizedType.addKeyListener(new KeyListener() {

			@Override
			public void keyTyped(KeyEvent e) {

			}

			@Override
			public void keyReleased(KeyEvent e) {

			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (KeyEvent.VK_ENTER == e.getKeyCode()) {
					String url = GeneralUtils.getProperty("updateURL");
					// A missing updateURL property shows an error dialog and starts nothing.
					if (url != null) {
						unfoldedActions.setText("Am inceput update-ul ...");
						UpdaterLogic.takeCareUpdating(url.replaceAll("%%user_choice%%", personalizedType.getText()));
					} else {
						JOptionPane.showMessageDialog(null, "Probleme cu link-ul de download!");
					}
				}

			}
		});

		startButton.addMouseListener(new MouseListener() {

			@Override
			public void mouseReleased(MouseEvent e) {

			}

			@Override
			public void mousePressed(MouseEvent e) {
				// Fires on pressing any mouse button and does the same as Enter in the text field.
				String url = GeneralUtils.getProperty("updateURL");
				if (url != null) {
					unfoldedActions.setText("Am inceput update-ul ...");
					UpdaterLogic.takeCareUpdating(url.replaceAll("%%user_choice%%", personalizedType.getText()));
				} else {
					JOptionPane.showMessageDialog(null, "Probleme cu link-ul de download!");
				}
			}

			@Override
			public void mouseExited(MouseEvent e) {

			}

			@Override
			public void mouseEntered(MouseEvent e) {

			}

			@Override
			public void mouseClicked(MouseEvent e) {

			}
		});

		content.add(versionLabel, "gap");
		content.add(personalizedType, "gap");
		// wrap ends the first row after the button, so the log area sits alone on the second row,
		// spanning all three columns.
		content.add(startButton, "wrap");
		content.add(scrollPane, "span 3");

		mainFrame.add(content);
	}

	/**
	 * Must not run before the queued GUI build has set unfoldedActions. Each message gets its own
	 * line below the text set when the update starts.
	 */
	public void appendToUnfoldedActions(String line) {
		unfoldedActions.append("\n" + line);
		unfoldedActions.revalidate();
	}
}
