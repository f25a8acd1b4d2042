/*
 * Pairs a Training with a flag for whether it was bought; both fields are final. Two instances are
 * equal only with the same flag and equal trainings, and hashCode mixes the training's hash with 1
 * or 0 for the flag.
 */
package ru.garvara.calendar.entities;

public class FullTraining {

    public final Training training;
    public final boolean bought;

    public FullTraining(Training training, boolean bought) {
        this.training = training;
        this.bought = bought;
    }

    @Override
    public boolean equals(Object o) {
        // Starts as true; only the mismatch branches below set it to false.
        boolean result = true;

        if (this == o) {
            result = true;
        } else if (!(o instanceof FullTraining)) {
            result = false;
        } else {
            final FullTraining that = (FullTraining) o;

            if (this.bought != that.bought) {
                result = false;
            } else if (!this.training.equals(that.training)) {
                result = false;
            }
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = this.training.hashCode();
        result = result * 31 + (bought ? 1 : 0);

        return result;
    }
}
