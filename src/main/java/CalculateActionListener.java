/*
 * Fills in whichever of the RCF or RPM fields is blank, working from the other one. It uses the
 * maximum-radius field and the conversion methods of the Centrifugation window it was given.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CalculateActionListener implements ActionListener {
    private final Centrifugation centrifugation;

    CalculateActionListener (Centrifugation centrifugation) {
        this.centrifugation = centrifugation;
    }

    public void actionPerformed(ActionEvent e) {
        String radiusString = centrifugation.jtf3.getText();
        String rcfString = centrifugation.jtf6.getText();
        String rpmString = centrifugation.jtf7.getText();
        if(radiusString != null && radiusString.trim().length() > 0)
        {
            // This acts only when exactly one of the two fields has text. With both filled or both
            // empty, nothing changes, and the result is cut to a whole number.
            if((rcfString != null && rcfString.trim().length() > 0) && (rpmString == null || rpmString.trim().length() == 0))
                centrifugation.jtf7.setText(new Integer(centrifugation.calRPM(new Double(radiusString).doubleValue(),new Double(rcfString).doubleValue())).toString());
            else if((rpmString != null && rpmString.trim().length() > 0) && (rcfString == null || rcfString.trim().length() == 0))
                centrifugation.jtf6.setText(new Integer(centrifugation.calRCF(new Double(radiusString).doubleValue(),new Double(rpmString).doubleValue())).toString());
        }
    }
}
