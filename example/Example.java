import com.veltera.lib.ASCII2HEX;
import com.veltera.types.CobolVar;
import com.veltera.types.Pic9Comp_3;
import com.veltera.types.Pic9Comp_4;
import com.veltera.types.PicX;

/**
 * What a compiled program does with a record:
 *   01 REC.
 *      05 CUST-NAME  PIC X(8).
 *      05 BALANCE    PIC S9(5)V99 COMP-3.
 *      05 VISITS     PIC 9(4) BINARY.
 *   01 HEX-OUT       PIC X(32).
 */
public class Example {
	public static void main(String[] args) {
		// The record spans 14 bytes. CUST-NAME is at 0-7. BALANCE is at 8-11, since seven packed
		// digits and a sign nibble take 4 bytes. VISITS is at 12-13, since four binary digits fit
		// in 2 bytes.
		PicX rec = new PicX(new byte[14], 0, 14, null, null, "REC", false, false);
		PicX name = new PicX(rec, 0, 8, null, null, "CUST-NAME", false, false);
		Pic9Comp_3 balance = new Pic9Comp_3(rec, 8, 5, 2, true, null, null, "BALANCE", 2, false);
		Pic9Comp_4 visits = new Pic9Comp_4(rec, 12, 2, false, 4, 0, null, null, "VISITS", false, false);
		PicX hexOut = new PicX(new byte[32], 0, 32, null, null, "HEX-OUT", false, false);

		name.set("SMITH");                 // MOVE "SMITH" TO CUST-NAME
		balance.set("-120.50");            // MOVE -120.50 TO BALANCE
		visits.set(7);                     // MOVE 7 TO VISITS
		// 7 + 3 gives 10, well within the four digits of PIC 9(4).
		visits.addToMe(3);                 // ADD 3 TO VISITS

		System.out.println("CUST-NAME [" + name + "]");
		System.out.println("BALANCE   [" + balance + "]");
		System.out.println("VISITS    [" + visits + "]");

		// CALL "ASCII2HEX" USING REC HEX-OUT: the record's bytes as hexadecimal
		new ASCII2HEX().call(new CobolVar[] { rec, hexOut });
		System.out.println("REC (hex) [" + hexOut + "]");
	}
}
