/*
 * Tests the centrifugation window by driving its combo box, text fields and buttons on the Swing
 * event thread, then reading back both the on-screen values and the rotor file. setUp keeps any
 * existing cent.txt in memory, deletes it and clears the static _instance by reflection, so each
 * test starts from a fresh shared frame and a copy of ncent.txt. tearDown disposes every frame and
 * restores the kept file. The helpers find inputs by the label placed just before them in the
 * content pane.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Drives the window as a user does, on the event thread, with the rotor file in lib/cent of the
 * working directory; a user's cent.txt is put back afterwards.
 */
class CentrifugationTest {
    private static final Path CENT = Paths.get("lib/cent/cent.txt");
    private static final Path NCENT = Paths.get("lib/cent/ncent.txt");
    private byte[] userFile;
    private Centrifugation frame;

    @BeforeEach
    void setUp() throws Exception {
	// A null here tells tearDown there was no file to put back, so it deletes the one the test
	// produced instead.
	userFile = Files.exists(CENT) ? Files.readAllBytes(CENT) : null;
	// With cent.txt gone, the frame starts by copying ncent.txt, which the first test compares
	// byte for byte.
	Files.deleteIfExists(CENT);
	// Without this reset, getCentrifugation would hand back the frame left over from the previous
	// test.
	Field shared = Centrifugation.class.getDeclaredField("_instance");
	shared.setAccessible(true);
	shared.set(null, null);
    }

    @AfterEach
    void tearDown() throws Exception {
	// Disposes every frame, including those opened through main that the frame field may not hold.
	edt(() -> { for (Frame f : Frame.getFrames()) f.dispose(); });
	if (userFile != null) Files.write(CENT, userFile);
	else Files.deleteIfExists(CENT);
    }

    @Test
    void startShowsTheFirstLineRotorFromACopyOfTheShippedFile() throws Exception {
	open();
	assertEquals("Centrifugation Calculator", frame.getTitle());
	assertEquals("Type 70 Ti", combo().getSelectedItem());
	assertEquals("9.18", frame.jtf3.getText());
	assertArrayEquals(Files.readAllBytes(NCENT), Files.readAllBytes(CENT));
    }

    @Test
    void choosingARotorShowsItsRadiiSpeedAndMaximumRcf() throws Exception {
	open();
	edt(() -> combo().setSelectedItem("SW 41 Ti"));
	assertEquals("6.67", field("Minimum Radius (cm)").getText());
	assertEquals("15.32", frame.jtf3.getText());
	assertEquals("41000.0", field("Maximum Speed (rpm)").getText());
	// 15.32 × 41000² × 1.119e-5 ≈ 288175, the same factor that gives calRCF(10, 10000) = 11190.
	assertEquals("288175", field("Maximum RCF (g)").getText());
    }

    @Test
    void typingANewNameStartsABlankRotorOutsideTheList() throws Exception {
	open();
	typeName("My rotor");
	assertEquals("My rotor", combo().getSelectedItem());
	assertEquals("0.0", field("Minimum Radius (cm)").getText());
	assertEquals("0.0", frame.jtf3.getText());
	assertEquals("0.0", field("Maximum Speed (rpm)").getText());
	assertEquals("0", field("Maximum RCF (g)").getText());
	// A typed name is shown but not added to the list until it is saved, so the five shipped
	// rotors remain.
	assertEquals(5, combo().getItemCount());
    }

    @Test
    void saveReplacesByNameAppendsNewOnesAndRebuildsTheWindowSorted() throws Exception {
	open();
	Centrifugation first = frame;
	edt(() -> { combo().setSelectedItem("SW 28"); field("Maximum Speed (rpm)").setText("25000"); });
	edt(() -> button("Save").doClick());
	// Save disposes the old window and builds a new shared one, so the reference has to be fetched
	// again.
	frame = Centrifugation.getCentrifugation();
	assertNotSame(first, frame);
	assertFalse(first.isDisplayable());
	typeName("Alpha");
	edt(() -> {
	    field("Minimum Radius (cm)").setText("5");
	    frame.jtf3.setText("10");
	    field("Maximum Speed (rpm)").setText("20000");
	    button("Save").doClick();
	});
	List<String> lines = Files.readAllLines(CENT);
	assertEquals(6, lines.size());
	assertEquals("SW 28\t7.53\t16.1\t25000.0", lines.get(2));
	assertEquals("Alpha\t5.0\t10.0\t20000.0", lines.get(5));
	frame = Centrifugation.getCentrifugation();
	assertTrue(frame.isShowing());
	// The combo box is sorted by name even though the file keeps its insertion order.
	assertEquals(Arrays.asList("Alpha", "SW 28", "SW 41 Ti", "TLA-100.3", "Type 45 Ti", "Type 70 Ti"), items());

	byte[] saved = Files.readAllBytes(CENT);
	edt(() -> field("Minimum Radius (cm)").setText("abc"));
	// A non-numeric radius makes Save throw, which invokeAndWait wraps; neither the file nor the
	// shared frame changes.
	assertThrows(InvocationTargetException.class, () -> edt(() -> button("Save").doClick()));
	assertArrayEquals(saved, Files.readAllBytes(CENT));
	assertSame(frame, Centrifugation.getCentrifugation());
    }

    @Test
    void saveInTheWindowThatMainOpenedReplacesThatWindow() throws Exception {
	openWithMain();
	Centrifugation opened = frame;
	edt(() -> button("Save").doClick());
	assertFalse(opened.isDisplayable());
	assertTrue(Centrifugation.getCentrifugation().isShowing());
    }

    @Test
    void convertFillsTheBlankOneWithTheMaximumRadius() throws Exception {
	open();
	edt(() -> { frame.jtf6.setText("100000"); button("<=>").doClick(); });
	// With 100000 g entered and the rpm left blank, the rpm is filled from the first rotor's 9.18
	// cm radius.
	assertEquals("31200", frame.jtf7.getText());
	edt(() -> { frame.jtf6.setText(""); frame.jtf7.setText("70000"); button("<=>").doClick(); });
	// The reverse conversion matches the Maximum RCF field, so it uses the same radius and factor
	// as that field.
	assertEquals(field("Maximum RCF (g)").getText(), frame.jtf6.getText());
	edt(() -> { frame.jtf6.setText("1"); frame.jtf7.setText("2"); button("<=>").doClick(); });
	// When both fields are filled, neither is changed.
	assertEquals("1", frame.jtf6.getText());
	assertEquals("2", frame.jtf7.getText());
    }

    @Test
    void closingTheWindowDisposesIt() throws Exception {
	open();
	edt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
	assertFalse(frame.isDisplayable());
    }

    @Test
    void thePlugInShowsTheSharedFrame() throws Exception {
	PlugInI plugIn = new PlugInCent();
	edt(plugIn::execute);
	frame = Centrifugation.getCentrifugation();
	assertTrue(frame.isShowing());
	edt(plugIn::execute);
	assertSame(frame, Centrifugation.getCentrifugation());
    }

    @Test
    void conversionFormulas() throws Exception {
	open();
	assertEquals(11190, frame.calRCF(10, 10000));
	assertEquals(10000, frame.calRPM(10, 11190));
	// A zero radius gives 0 rpm rather than failing.
	assertEquals(0, frame.calRPM(0, 11190));
    }

    @Test
    void rotorFileExtraFieldsBadLinesAndNoFile() throws Exception {
	// The extra fifth field on the first line is ignored, and the line with a comma decimal is
	// left out of the list.
	Files.write(CENT, "Extra\t1\t2\t3000\tnote\nBad\t1,5\t2\t3000\n".getBytes());
	open();
	assertEquals(Arrays.asList("Extra"), items());
	assertEquals("1.0", field("Minimum Radius (cm)").getText());
	assertEquals("2.0", frame.jtf3.getText());
	assertEquals("3000.0", field("Maximum Speed (rpm)").getText());

	edt(frame::dispose);
	Files.delete(CENT);
	Path aside = Paths.get("target/ncent.txt");
	// With both files missing, the frame has no rotors to load; finally puts ncent.txt back even
	// if main fails.
	Files.move(NCENT, aside);
	try {
	    openWithMain();
	} finally {
	    Files.move(aside, NCENT);
	}
	// With no file at all, the list is empty and the fields show zeros.
	assertEquals(0, combo().getItemCount());
	assertEquals("0.0", frame.jtf3.getText());
    }

    private void open() throws Exception {
	edt(() -> { frame = Centrifugation.getCentrifugation(); frame.show(); });
    }

    /** Starts through main, which bypasses the shared frame, and takes the window it shows. */
    private void openWithMain() throws Exception {
	edt(() -> Centrifugation.main(new String[0]));
	// The window from main is not the shared instance, so it is found as the only frame that is
	// still showing.
	frame = (Centrifugation) Arrays.stream(Frame.getFrames()).filter(Frame::isShowing).findFirst().get();
    }

    private void typeName(String name) throws Exception {
	edt(() -> {
	    JTextField editor = (JTextField) combo().getEditor().getEditorComponent();
	    editor.setText(name);
	    // Posting the action event acts like pressing Enter, which commits the typed name to the
	    // combo box.
	    editor.postActionEvent();
	});
    }

    private static void edt(Runnable action) throws Exception {
	// invokeAndWait blocks until the action ends on the event thread, and rethrows any exception
	// it raised wrapped in InvocationTargetException.
	SwingUtilities.invokeAndWait(action);
    }

    /** The input that follows the label in the content pane. */
    private Component after(String label) {
	Component[] all = frame.getContentPane().getComponents();
	for (int i = 0; i < all.length; i++)
	    if (all[i] instanceof JLabel && ((JLabel) all[i]).getText().equals(label)) return all[i + 1];
	throw new AssertionError(label);
    }

    private JTextField field(String label) {
	return (JTextField) after(label);
    }

    private JComboBox<?> combo() {
	return (JComboBox<?>) after("Rotor Name");
    }

    private List<Object> items() {
	Object[] names = new Object[combo().getItemCount()];
	for (int i = 0; i < names.length; i++) names[i] = combo().getItemAt(i);
	return Arrays.asList(names);
    }

    private JButton button(String text) {
	for (Component c : frame.getContentPane().getComponents())
	    if (c instanceof JButton && ((JButton) c).getText().equals(text)) return (JButton) c;
	throw new AssertionError(text);
    }
}
