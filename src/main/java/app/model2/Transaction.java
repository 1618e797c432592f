package app.model2;

/**
 * Booking record. Passenger counts default to 0, and most text fields are private with getters
 * only.
 */
public class Transaction {
    int adults, children, infants;
    /**
     * Numeric details are doubles with no units enforced here.
     */
    double price, weight, fuel, distance, duration;
    private String terminal, airline, bookingRef, seatNumber, gate, passenger, flightNumber, departure, arrival;

    public Transaction() {
    }

    /**
     * Route, speed, boarding time, arrival time and flight class are accepted but dropped. Arrival
     * must be set through setArrival.
     */
    public void setDetails(String departure, String route, String terminal, double price, double distance, String airline, String bookingRef, double weight, double fuel, double speed, double duration, String passenger, String boardingTime, String arrivalTime, String flightClass, String gate, String seatNumber, String flightNumber) {
        this.departure = departure;
        this.terminal = terminal;
        this.price = price;
        this.airline = airline;
        this.bookingRef = bookingRef;
        this.weight = weight;
        this.fuel = fuel;
        this.distance = distance;
        this.duration = duration;
        this.passenger = passenger;
        this.gate = gate;
        this.seatNumber = seatNumber;
        this.flightNumber = flightNumber;
    }

    public String getPassenger() {
        return passenger;
    }

    public String getBookingRef() {
        return bookingRef;
    }

    public double getDistance() {
        return distance;
    }

    public String getFlightNumber() {
        return flightNumber;
    }


    public String getGate() {
        return gate;
    }

    public String getTerminal() {
        return terminal;
    }

    public double getDuration() {
        return duration;
    }

    public int getInfants() {
        return infants;
    }

    public int getChildren() {
        return children;
    }

    public int getAdults() {
        return adults;
    }

    /**
     * Counts are unchecked, so negative values are stored as given.
     */
    public void setInfants(int infants) {
        this.infants = infants;
    }

    public void setChildren(int children) {
        this.children = children;
    }

    public void setAdults(int adults) {
        this.adults = adults;
    }

    public double getFuel() {
        return fuel;
    }

    public String getAirline() {
        return airline;
    }

    public double getWeight() {
        return weight;
    }

    public double getPrice() {
        return price;
    }

    public String getDeparture() {
        return departure;
    }


    public String getArrival() {
        return arrival;
    }

    public void setArrival(String mArrival) {
        this.arrival = mArrival;
    }

    public String getSeatNumber() {
        return seatNumber;
    }
}
