/*
 * Holds the digit and the letter caption of one dial-pad key. createDataSet builds the twelve keys
 * of a phone keypad in reading order, 1 to 9 and then *, 0, #. Read in rows of three, that order
 * gives the rows 1 2 3, 4 5 6, 7 8 9 and * 0 #.
 */
package solravo.voz.DialActivity;

import java.util.ArrayList;

public class GridDialModel
{
    /**
     * Large label of the key, a digit or the * or # symbol.
     */
    public String numericValue;
    /**
     * Small caption under the digit; keys without letters use an empty string so the caption shows
     * nothing.
     */
    public String lettersValue;


    public GridDialModel(String numericValue, String lettersValue)
    {
        this.numericValue = numericValue;
        this.lettersValue = lettersValue;
    }


    /**
     * Maps each index i to one key. i from 0 to 8 gives the digits 1 to 9 with the usual keypad
     * letters, so i = 6 gives "7" with "PQRS". i = 9 gives "*", 10 gives "0" with "+" and 11 gives
     * "#".
     */
    public static ArrayList<GridDialModel> createDataSet()
    {
        ArrayList<GridDialModel> numbers = new ArrayList<>();

        // Twelve passes, i from 0 through 11, one per key; each key is appended in turn, so the
        // list index equals i.
        for (int i = 0; i <= 11; i++)
        {
            GridDialModel numberToSet;
            switch(i)
            {
                case 0:
                    numberToSet = new GridDialModel("1", "");
                    break;
                case 1:
                    numberToSet = new GridDialModel("2", "ABC");
                    break;
                case 2:
                    numberToSet = new GridDialModel("3", "DEF");
                    break;
                case 3:
                    numberToSet = new GridDialModel("4", "GHI");
                    break;
                case 4:
                    numberToSet = new GridDialModel("5", "JKL");
                    break;
                case 5:
                    numberToSet = new GridDialModel("6", "MNO");
                    break;
                case 6:
                    numberToSet = new GridDialModel("7", "PQRS");
                    break;
                case 7:
                    numberToSet = new GridDialModel("8", "TUV");
                    break;
                case 8:
                    numberToSet = new GridDialModel("9", "WXYZ");
                    break;
                case 9:
                    numberToSet = new GridDialModel("*", "");
                    break;
                case 10:
                    numberToSet = new GridDialModel("0", "+");
                    break;
                case 11:
                    numberToSet = new GridDialModel("#", "");
                    break;
                default:
                    numberToSet = new GridDialModel(Integer.toString(i+1), null);
                    break;
            }
            numbers.add(numberToSet);
        }


        return numbers;
    }

}
