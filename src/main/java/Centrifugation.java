/*
 * Builds a Swing window that converts between centrifuge speed (rpm) and relative centrifugal
 * force (g) for rotors kept in lib/cent/cent.txt. The constructor reads that file into an array of
 * Rotor records, fills a sorted, editable name list, and uses setState to show the chosen rotor's
 * radii, speed limit and derived maximum RCF. Picking or typing a name swaps selectedRotor. Save
 * rewrites the file from the array and replaces the window with a fresh one built from that file.
 * The <=> button fills whichever of the RCF and RPM fields is blank from the other, using the
 * maximum radius.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.util.Arrays;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class is a relatively brute force implementation of a
 * centrifugation RCF and rpm interconverter. It operates on three
 * values: minimum radius, maximum radius, and maximum speed.
 */
public class Centrifugation extends JFrame {

   /**
    * Rotors in file order. Save may replace an entry or grow the array by one, but the name list
    * is built from it only in the constructor.
    */
   private Rotor[] rotors;
   /**
    * The rotor the fields show; it may be a blank one that is not in rotors until saved.
    */
   private Rotor selectedRotor;
   private JComboBox jcb;
   private JTextField jtf2;
   /**
    * Package-visible; CalculateActionListener reads this maximum-radius field and fills jtf6 (RCF)
    * and jtf7 (RPM).
    */
   JTextField jtf3;
   private JTextField jtf4;
   private JTextField jtf5;
   JTextField jtf6;
   JTextField jtf7;
   private JButton save;

    /**
     * Made lazily by getCentrifugation. main builds its own frame without setting it, and Save
     * replaces it.
     */
    private static Centrifugation _instance;
    public static Centrifugation getCentrifugation() {
	if (_instance==null) _instance = new Centrifugation();
	return _instance;
    }
   private Centrifugation() {
      loadRotors();
      // The starting rotor is the file's first line, not the first name in the sorted list; with no
      // rotor read it is a blank one.
      selectedRotor = rotors.length > 0 ? rotors[0] : new Rotor("");

      Toolkit tk = Toolkit.getDefaultToolkit();
      Dimension screenSize = tk.getScreenSize();
      int screenHeight = screenSize.height;
      int screenWidth = screenSize.width;
      // On a 1920x1080 screen the frame is 1280x360, placed at (480,216).
      setSize(screenWidth*2/3,screenHeight/3);
      setLocation(screenWidth/4,screenHeight/5);
      setIconImage(tk.getImage("icon.gif"));
      setTitle("Centrifugation Calculator");
      addWindowListener(new WindowAdapter() {
	 public void windowClosing(WindowEvent e) {
	    dispose();
	 }
      });

      /* Setup and format the popup menu for rotor selection */
      JLabel jlb1 = new JLabel("Rotor Name");
      JLabel jlb2 = new JLabel("Minimum Radius (cm)");
      JLabel jlb3 = new JLabel("Maximum Radius (cm)");
      JLabel jlb4 = new JLabel("Maximum Speed (rpm)");
      JLabel jlb5 = new JLabel("Maximum RCF (g)");
      JLabel jlb6 = new JLabel("RCF");
      JLabel jlb7 = new JLabel("RPM");

      String[] names = new String[rotors.length];
      for (int i=0;i<rotors.length;i++) {
	 names[i] = rotors[i].getName();
      }
      // Only this copy of the names is sorted, so list positions and array indices differ and
      // lookups go by name.
      Arrays.sort(names, String.CASE_INSENSITIVE_ORDER);
      jcb = new JComboBox(names);
      jcb.setEditable(true);
      jcb.addItemListener(new ItemListener() {
	 public void itemStateChanged(ItemEvent e) {
	    String name = (String)jcb.getSelectedItem();
	    // The check keeps setState's own setSelectedItem from running the lookup again for the
	    // rotor already shown.
	    if (!selectedRotor.getName().equals(name)) {
	       boolean match = false;
	       // With no break, the last rotor with an equal name wins.
	       for (int i=0;i<rotors.length;i++) {
		  if (rotors[i].getName().equals(name)) {
		     selectedRotor = rotors[i];
		     match = true;
		  }
	       }
	       if (match) {
		  setState();
	       } else { //deal with new rotor that was just added
		  // A typed name with no match gets zero radii and speed until Save stores real values.
		  selectedRotor = new Rotor(name);
		  setState();
	       }
	    }
	 }
      });

      jtf2 = new JTextField(8);
      jtf3 = new JTextField(8);
      jtf4 = new JTextField(8);
      jtf5 = new JTextField(8);
      jtf6 = new JTextField(8);
		jtf7 = new JTextField(8);

      save = new JButton("Save");
      save.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    // Reads the name and the first three number fields; the max RCF field is derived and not
	    // read. A non-number makes new Double throw before anything changes.
	    selectedRotor = new Rotor((String)jcb.getSelectedItem(),
				  new Double(jtf2.getText()).doubleValue(),
				  new Double(jtf3.getText()).doubleValue(),
				  new Double(jtf4.getText()).doubleValue());

	    boolean match = false;
	    // A same-name entry is replaced in place, keeping file order. Otherwise the array is
	    // copied into one a slot longer with the new rotor last.
	    for (int i=0;i<rotors.length;i++) {
	       if (selectedRotor.getName().equals(rotors[i].getName())) {
		  match = true;
		  rotors[i] = selectedRotor;
	       }
	    }
	    if (!match) {
	       Rotor[] rotors2 = new Rotor[rotors.length+1];
	       for (int i=0;i<rotors.length;i++) {
		  rotors2[i] = rotors[i];
	       }
	       rotors2[rotors.length] = selectedRotor;
	       rotors = rotors2;
	    }
	    save();
	    // The frame is rebuilt from the file just written, so the list shows the saved rotor in
	    // sorted order.
	    // The frame whose Save was pressed goes too, even when main built it.
	    dispose();
	    if (_instance!=null) _instance.dispose();
	    _instance = new Centrifugation();
	    _instance.show();
	 }
      });

      JButton calculate = new JButton("<=>");
      calculate.addActionListener(new ActionListener() {
	 public void actionPerformed(ActionEvent e) {
	    String radiusString = jtf3.getText();
	    String rcfString = jtf6.getText();
	    String rpmString = jtf7.getText();
	    // Needs the maximum radius, plus text in exactly one of RCF and RPM. The truncated result
	    // goes into the empty one.
	    if(radiusString != null && radiusString.trim().length() > 0) {
		    if((rcfString != null && rcfString.trim().length() > 0) && (rpmString == null || rpmString.trim().length() == 0))
		     		jtf7.setText(new Integer(calRPM(new Double(radiusString).doubleValue(),new Double(rcfString).doubleValue())).toString());
		    else if((rpmString != null && rpmString.trim().length() > 0) && (rcfString == null || rcfString.trim().length() == 0))
		     		jtf6.setText(new Integer(calRCF(new Double(radiusString).doubleValue(),new Double(rpmString).doubleValue())).toString());
		}
	 }
      });

      /* Layout objects */
      Container jp = getContentPane();
      jp.setLayout(new GridBagLayout());

      GridBagConstraints gbc = new GridBagConstraints();
		JPanel secondRow = null;
      // Rows 0 to 4 pair a label in column 0 with its field in column 1, and Save sits beside the
      // max RCF field.
      gbc.gridx = 0; gbc.gridy = 0;
      jp.add(jlb1,gbc);
      gbc.gridx = 1; gbc.gridy = 0;
      jp.add(jcb,gbc);

      gbc.gridx = 0; gbc.gridy = 1;
      jp.add(jlb2,gbc);
      gbc.gridx = 1; gbc.gridy = 1;
      jp.add(jtf2,gbc);

      gbc.gridx = 0; gbc.gridy = 2;
      jp.add(jlb3,gbc);
      gbc.gridx = 1; gbc.gridy = 2;
      jp.add(jtf3,gbc);

      gbc.gridx = 0; gbc.gridy = 3;
      jp.add(jlb4,gbc);
      gbc.gridx = 1; gbc.gridy = 3;
      jp.add(jtf4,gbc);

      gbc.gridx = 0; gbc.gridy = 4;
      jp.add(jlb5,gbc);
      gbc.gridx = 1; gbc.gridy = 4;
      jp.add(jtf5,gbc);
      gbc.gridx = 2; gbc.gridy = 4;
      jp.add(save,gbc);

      // Row 5 puts RCF on the left, the <=> button in the middle and RPM on the right.
      gbc.gridx = 0; gbc.gridy = 5;
		secondRow = new JPanel();
		secondRow.add(jlb6);
		secondRow.add(jtf6);
      jp.add(secondRow,gbc);
      gbc.gridx = 1; gbc.gridy = 5;
      jp.add(calculate,gbc);
      gbc.gridx = 2; gbc.gridy = 5;
		secondRow = new JPanel();
		secondRow.add(jtf7);
		secondRow.add(jlb7);
      jp.add(secondRow,gbc);

      setState();
   }

   public void loadRotors () {
      int j;
      File system = new File("lib");
      system = new File(system,"cent");
      system = new File(system,"cent.txt");
      try {
	 // A missing cent.txt is first seeded from ncent.txt in the same folder.
	 if (!system.exists()) copyFile(new File("lib/cent/ncent.txt"),system);
	 FileReader fr = new FileReader(system);
	 LineNumberReader lnr = new LineNumberReader(fr);
	 String line = null;
	 int lineCount = 0;
	 // This first pass only counts lines to size the array; the file is then reopened for parsing.
	 while ((line = lnr.readLine()) != null) {
	    lineCount++;
	 }
	 lnr.close();
	 rotors = new Rotor[lineCount];
	 String[] field = new String[4];

	 fr = new FileReader(system);
	 lnr = new LineNumberReader(fr);
	 int index = 0;
	 while ((line = lnr.readLine()) != null) {
	    // Keeping the tabs as tokens and putting a space before each one turns an empty field into
	    // a blank. For example, "A\t1\t\t3" becomes " A \t 1 \t \t 3", which splits into " A ", "
	    // 1 ", " " and " 3".
	    StringTokenizer st = new StringTokenizer(line,"\t",true);
	    StringBuffer sb = new StringBuffer();
	    while (st.hasMoreTokens()) {
	       sb.append(" ");
	       sb.append(st.nextToken());
	    }
	    if (line.endsWith("\t")) {
	       sb.append(" ");
	    }
	    // Only the first four fields are kept; any further ones are read and dropped.
	    StringTokenizer st2 = new StringTokenizer(sb.toString(),"\t");
	    j = 0;
	    while (st2.hasMoreTokens()) {
	       if (j<field.length) {
		  field[j] = st2.nextToken();
		  j++;
	       } else {
		  st2.nextToken();
	       }
	    }
	    try {
	       // A blank or non-numeric number field makes the Rotor constructor throw, so index falls
	       // behind lineCount.
	       rotors[index] = new Rotor(field);
	       index++;
	    } catch (Exception e) { //a malformed line is left out
	    }
	 }
	 lnr.close();
	 // Trims the unused slots; five lines with one bad line give four rotors.
	 rotors = Arrays.copyOf(rotors, index);

      } catch (Exception e) { //no readable file: start with no rotors
	 rotors = new Rotor[0];
      }
   }

   public void save () {
      try {
	 File root = new File("lib");
	 root = new File(root,"cent");
	 File system = new File(root,"cent.txt");
	 // FileWriter starts the file empty, so every rotor in the array is written each time,
	 // tab-separated as loadRotors reads it.
	 FileWriter fw = new FileWriter(system);
	 BufferedWriter output = new BufferedWriter(fw);

	 String line = null;
	 for (int i=0;i<rotors.length;i++) {
	    line = new StringBuffer().append(rotors[i].getName().trim())
	    .append("\t")
	    .append(rotors[i].getMinRadius())
	    .append("\t")
	    .append(rotors[i].getMaxRadius())
	    .append("\t")
	    .append(rotors[i].getSpeedLimit())
	    .append("\n").toString();
	    output.write(line,0,line.length());
	 }
	 output.close();
      } catch (Exception e) { //problem writing system file: Save stops, the window stays
	 throw new RuntimeException(e);
      }
   }

   public void setState () {
      // Copies the selected rotor into the fields. Max RCF is computed from the maximum radius and
      // speed limit, not stored.
      jcb.setSelectedItem(selectedRotor.getName());
      jtf2.setText(new Double(selectedRotor.getMinRadius()).toString());
      jtf3.setText(new Double(selectedRotor.getMaxRadius()).toString());
      jtf4.setText(new Double(selectedRotor.getSpeedLimit()).toString());
      jtf5.setText(new Integer(calRCF(selectedRotor.getMaxRadius(),selectedRotor.getSpeedLimit())).toString());
   }

   /**
    * RCF = 1.119e-5 x radius x rpm squared, truncated. For example, 10 cm at 10000 rpm gives
    * 10*1e8*1.119/1e5 = 11190 g.
    */
   public int calRCF (double radius, double speed) {
      return (int)(radius*speed*speed*1.119/100000.0);
   }

   public int calRPM (double radius, double rcf) {
      int result = 0;
      // Inverts calRCF; a radius of zero or less returns 0 instead of dividing. 10 cm and 11190 g
      // give about 10000, and the int cast cuts a value just under that to 9999.
      if (radius>0) {
	 result = (int)Math.sqrt((rcf/radius)*100000.0/1.119);
      }
      return result;
   }

   /**
    * Holds one rotor's name, radii in cm and top speed in rpm. The name-taking constructors trim
    * the name, and the name-only one leaves the numbers at 0.0.
    */
   public class Rotor {

      private String name;
      private double minRadius;
      private double maxRadius;
      private double speedLimit;

      public Rotor () {
      }

      public Rotor (String name, double min, double max, double speed) {
	 this.name = name.trim();
	 minRadius = min;
	 maxRadius = max;
	 speedLimit = speed;
      }

      public Rotor (String[] input) {
	 name = input[0].trim();
	 // new Double accepts the padded fields from loadRotors because surrounding blanks are
	 // trimmed, but it throws on a field that is only blank.
	 minRadius = new Double(input[1]);
	 maxRadius = new Double(input[2]);
	 speedLimit = new Double(input[3]);
      }

      public Rotor (String name) {
	 this.name = name.trim();
      }

      public String getName () {
	 return name;
      }

      public double getMinRadius () {
	 return minRadius;
      }

      public double getMaxRadius () {
	 return maxRadius;
      }

      public double getSpeedLimit () {
	 return speedLimit;
      }
   }

   public static void copyFile(File in, File out) throws Exception {
      FileInputStream fis  = new FileInputStream(in);
      FileOutputStream fos = new FileOutputStream(out);
      byte[] buf = new byte[1024];
      int i = 0;
      // Writes only the i bytes just read, since the last chunk is usually shorter than 1024.
      while ((i = fis.read(buf)) != -1) {
	 fos.write(buf, 0, i);
      }
      fis.close();
      fos.close();
   }

   public static void main(String[] args) {
      Centrifugation cp = new Centrifugation();
      cp.show();
   }
}
