package de.pellerio.acop.launcher;

import com.cosylab.gui.components.util.ComponentPositioner;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Optional;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class Launcher {
	public static final String CAMNAME="de.pellerio.mst.libs.framework.mstapp.util.camInstrumentation.CAMframeControl";

	private static class StreamGobbler extends Thread {
		private InputStream is;
		private OutputStream os;
		private Optional<Boolean> errorDetected=Optional.empty();
		
		StreamGobbler(final InputStream is, final OutputStream os) {
			this.is = is;
			this.os = os;
			// Daemon threads, so draining the streams never keeps the JVM alive.
			this.setDaemon(true);
		}

		@Override
		public void run() {
			try {
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))){
					final PrintWriter writer=os==null ? null : new PrintWriter(os);
					
					String currentLine;
					while ((currentLine=reader.readLine())!=null){
						if (writer!=null) {
							writer.println(currentLine);
							writer.flush();
						}
						if (currentLine.contains("not recognized")){ //from CMD
							// The flag is overwritten on every line, so only the most recent line
							// decides the result.
							errorDetected=Optional.of(true);
						} else {
							errorDetected=Optional.of(false);
						}
					}
					reader.close();
					
					// A stream that ends without any line counts as no error.
					if (!errorDetected.isPresent()) errorDetected=Optional.of(false);
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
				// A read failure before any line counts as an error; after a line, the last line's
				// verdict stays.
				if (!errorDetected.isPresent()) errorDetected=Optional.of(true);
			} 
		}
	}

	/**
	 * Runs the WebStart application given its JNLP URL and optional jvmParameters. If waitForCompletion is true it waits until WebStart process is completed.
	 * 
	 * @param jnlpURL
	 * @param jvmParameters
	 */
	public static void runWebstartApplication(final String jnlpURL, final String[] jvmParameters, boolean waitForCompletion) throws IOException {
		ArrayList<String> list = new ArrayList<String>();
		if (jvmParameters != null) {
			for (int i = 0; i < jvmParameters.length; i++) {
				// Each parameter becomes a JVM system property switch, e.g. "a=b" gives "-J-Da=b";
				// the URL always comes last.
				list.add("-J-D" + jvmParameters[i]);
			}
		}
		list.add(jnlpURL);
		
		runWebstartApplication(list.toArray(new String[list.size()]), waitForCompletion);
	}
	/**
	 * Runs the WebStart application given its JNLP URL, optional jvmParameters. If waitForCompletion is true it waits until WebStart process is completed.
	 * 
	 * @param completeJNLP_URL URL including JVM parameters
	 */
	public static void runWebstartApplication(final String[] completeJNLP_URL, boolean waitForCompletion) throws IOException {
		runWebstartApplication(completeJNLP_URL, null, null, waitForCompletion);
	}
	/**
	 * Runs the WebStart application given its JNLP URL, optional jvmParameters. If waitForCompletion is true it waits until WebStart process is completed.
	 * 
	 * @param completeJNLP_URL
	 *            URL including JVM parameters
	 * @param outputStream
	 *            stream where standard output will be dumped
	 * @param errorOutput
	 *            stream where error output will be dumped
	 */
	public static void runWebstartApplication(final String[] completeJNLP_URL, final OutputStream outputStream, final OutputStream errorOutput, boolean waitForCompletion) throws IOException{
		// command prompt program
		String[] executable = new String[completeJNLP_URL.length + 3];
		executable[0] = "cmd";
		executable[1] = "/c";
		executable[2] = "javaws";
		System.arraycopy(completeJNLP_URL, 0, executable, 3, completeJNLP_URL.length);
		// The first attempt runs through the command prompt with error-stream parsing on. Only if
		// that reports failure is the javaws of the running JRE started, with parsing off.
		if (!runCommand(executable, outputStream, errorOutput, waitForCompletion, true)){
			//no success in first run, fall back to javaws of the running JRE
			String javaws = System.getProperty("java.home") + File.separator + "bin" + File.separator + "javaws";
			executable = new String[completeJNLP_URL.length + 1];
			executable[0] = javaws;
			System.arraycopy(completeJNLP_URL, 0, executable, 1, completeJNLP_URL.length);
			runCommand(executable, outputStream, errorOutput, waitForCompletion, false);
		}
	}
	
	/**
	 * Runs a command. If waitForCompletion is true it waits until the process is completed.
	 * 
	 * @param command
	 * @param outputStream
	 *            stream where standard output will be dumped
	 * @param errorOutput
	 *            stream where error output will be dumped
	 * @return true if command was able to be executed
	 */
	public static boolean runCommand(String[] command,  OutputStream outputStream, OutputStream errorOutput, boolean waitForCompletion) throws IOException{
		return runCommand(command, outputStream, errorOutput, waitForCompletion, false);
	}
	/**
	 * Runs a command. If waitForCompletion is true it waits until the process is completed.
	 * 
	 * @param command
	 * @param outputStream
	 *            stream where standard output will be dumped
	 * @param errorOutput
	 *            stream where error output will be dumped
	 * @param parseErrorStreamForError
	 *            when true StreamGobbler will parse error stream for any message showing that running of a
	 *            command was not successful
	 * @return true if command was able to be executed
	 */
	public static boolean runCommand(String[] command,  OutputStream outputStream, OutputStream errorOutput, boolean waitForCompletion, boolean parseErrorStreamForError) throws IOException {
		// the command process
		Process p = Runtime.getRuntime().exec(command);
		
		//error gobbler also needs to run to see if execution was successful
		if (outputStream != null) {
			// setup output parsing thread
			StreamGobbler outputGobbler = new StreamGobbler(p.getInputStream(), outputStream);
			outputGobbler.start();
		}

		// Always started, even with a null errorOutput: the gobbler then only parses lines and
		// drains the stream.
		StreamGobbler errorGobler = new StreamGobbler(p.getErrorStream(), errorOutput);
		errorGobler.start();
		
		if (waitForCompletion){
			try {
				// When waiting, only the exit code decides; the parsed error flag is not
				// consulted. An interrupt gives false.
				int exit = p.waitFor(); // blocks
				return exit==0;
			} catch (InterruptedException ie) {
				return false;
			}
		} else {
			if (parseErrorStreamForError){
				int exitValue=0;
				try {
					// Polls until the error gobbler has set its flag. That happens at the first
					// stderr line, or when the stream ends or fails, so this can wait as long as
					// the process keeps stderr open and silent.
					while (!errorGobler.errorDetected.isPresent()) {
						Thread.sleep(500);
					}
					// If the process is still running, the caught IllegalThreadStateException
					// leaves exitValue at 0, so a running process counts as started.
					exitValue=p.exitValue(); //might not be available yet because process is still running
				} catch (InterruptedException | IllegalThreadStateException ie) {
					//ignore
				} 
				// Success needs both: the last stderr line read so far had no "not recognized",
				// and the exit code is 0 or not yet known.
				return !errorGobler.errorDetected.get() && exitValue==0;
			} else {
				// Without waiting or parsing, any process that exec started counts as success.
				return true; //can't tell for sure
			}
		}
	}

	private static String getClassName() {
		return Launcher.class.getName();
	}

	public static void main(String[] args) throws IOException {
		String webstartURL="http://webstart.example/tine/archiveviewer.jnlp";
		runWebstartApplication(new String[]{webstartURL}, null, null, false);
	}

	public static <T> T launch(final Class<T> applicationClass, final String[] args) {
		return launch(applicationClass, args, false);
	}

	public static <T> T launch(final Class<T> applicationClass, final String[] args, final boolean shouldExitOnClose) {
		return launch(applicationClass, args, shouldExitOnClose, true);
	}

	public static <T> T launch(final Class<T> applicationClass, final String[] args, final boolean shouldExitOnClose, final boolean shouldDisposeOnClose) {
		return launch(applicationClass, args, shouldExitOnClose, shouldDisposeOnClose, true);
	}

	public static <T> T launch(final Class<T> applicationClass, final String[] args, final boolean shouldExitOnClose, final boolean shouldDisposeOnClose, final boolean initializeFrameControl) {
		if (applicationClass == null) {
			System.err.println("No class specified to launch in '" + getClassName() + ".launch()' method");
			return null;
		}
		// A null args array aborts even when the class has a no-argument constructor.
		if (args == null) {
			System.err.println("No arguments specified in '" + getClassName() + ".launch()' method.");
			return null;
		}

		Constructor<T> constructor = null;
		try {
			// A constructor taking String[] is preferred; the no-argument constructor is tried
			// only when none exists.
			constructor = applicationClass.getConstructor(new Class[] { String[].class });
		} catch (NoSuchMethodException e) {
		}

		T obj = null;
		if (constructor == null) {
			try {
				obj = applicationClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				System.err.println("Cannot launch class '" + applicationClass + "'. \nIt does not provide a Constructor with parameters 'String[]' nor default constructor.");
				return null;
			}
		} else {
			try {
				obj = constructor.newInstance(new Object[] { args });
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		if (obj != null) {

			// Exit wins over dispose; with both flags false, closing does nothing.
			final int closeOperation = shouldExitOnClose ? JFrame.EXIT_ON_CLOSE : shouldDisposeOnClose ? JFrame.DISPOSE_ON_CLOSE : JFrame.DO_NOTHING_ON_CLOSE;
			

			// Order matters: JFrame, JDialog and JInternalFrame are all Containers, and Container
			// is a Component. The more specific checks must come first.
			if (JFrame.class.isAssignableFrom(applicationClass)) {
				final JFrame frame = JFrame.class.cast(obj);
				frame.setDefaultCloseOperation(closeOperation);
				ComponentPositioner.centerOnScreen(frame);
				frame.setVisible(true);
				
				// Frame control is set up only for frames; the JDialog and JInternalFrame branches
				// never call it.
				if (initializeFrameControl) {
					initializeFrameControl(frame);
				}
			} else if (JDialog.class.isAssignableFrom(applicationClass)) {
				final JDialog frame = JDialog.class.cast(obj);
				frame.setDefaultCloseOperation(closeOperation);
				ComponentPositioner.centerOnScreen(frame);
				frame.setVisible(true);
			} else if (JInternalFrame.class.isAssignableFrom(applicationClass)) {
				final JInternalFrame frame = JInternalFrame.class.cast(obj);
				frame.setDefaultCloseOperation(closeOperation);
				frame.setVisible(true);
			} else if (Container.class.isAssignableFrom(applicationClass)) {
				final Container comp = Container.class.cast(obj);
				final JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(closeOperation);
				frame.setContentPane(comp);
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				// The wrapper frame gets 80% of the screen in each direction, e.g. 1920x1080 gives
				// 1536x864.
				frame.setSize((int) (d.width * 0.8), (int) (d.height * 0.8));
				ComponentPositioner.centerOnScreen(frame);
				frame.setVisible(true);
				if (initializeFrameControl) {
					initializeFrameControl(frame);
				}
			} else if (Component.class.isAssignableFrom(applicationClass)) {
				final Component comp = Component.class.cast(obj);
				final JFrame frame = new JFrame();
				frame.setDefaultCloseOperation(closeOperation);
				final JPanel p=new JPanel(new BorderLayout());
				p.add(comp, BorderLayout.CENTER);
				frame.setContentPane(p);
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				frame.setSize((int) (d.width * 0.8), (int) (d.height * 0.8));
				ComponentPositioner.centerOnScreen(frame);
				frame.setVisible(true);
				if (initializeFrameControl) {
					initializeFrameControl(frame);
				}
			}
			// The instance is returned even when it matched none of the branches and nothing was
			// shown.
			return obj;
		}
		return null;
	}


	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static final void initializeFrameControl(final Frame frame) {
		try {
			// The class is loaded by name. If it or its Frame constructor is missing, only a
			// message is printed and launch goes on.
			final Class c = Class.forName(CAMNAME);
			final Constructor constructor = c.getConstructor(new Class[] { Frame.class });
			constructor.newInstance(new Object[] { frame });
		} catch (final Exception e) {
			System.out.println("Cannot initialize CAM frame control.");
		}
	}
}
