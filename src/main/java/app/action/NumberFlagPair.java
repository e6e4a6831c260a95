/*
 * Parses text of the form number:flag, where flag is true only for exact "true"; a missing colon
 * throws.
 */
package app.action;

    class NumberFlagPair
    {
        int number;
        boolean flag;

        NumberFlagPair(String pairText)
        {
            number = Integer.parseInt(pairText.split(":")[0]);
            flag = pairText.split(":")[1].equals("true");
        }
    }
