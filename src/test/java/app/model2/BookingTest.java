/*
 * Checks that a Booking written to a Parcel and read back keeps its title and its last two
 * constructor values, which arrive in the binding and condition fields.
 */
package app.model2;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    @Test
    public void bookingLineKeepsItsPromoIdThroughAParcel() {
        // As BookingCodeFragment builds a booking line for the booking screen: the 17th field is the promo id.
        Booking line = new Booking("Chicken Satay", "30000", "2", "satay.png", "extra sauce", "25000", "1",
                "2026-12-31", "A", "3", "10", "5", "0", "1", "grilled", "1", "7");
        Parcel parcel = Parcel.obtain();
        line.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the first written value.
        parcel.setDataPosition(0);
        Booking back = (Booking) Booking.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("Chicken Satay", back.title);
        // The assertions expect the 16th argument ("1") in binding and the 17th ("7") in
        // condition.
        assertEquals("1", back.binding);
        assertEquals("7", back.condition);
    }
}
