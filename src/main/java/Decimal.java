/**
 * Decimal number held as five base-10000 digit groups (most significant in
 * digits[4]) with an exponent counted in groups, a sign and a special state.
 */
public class Decimal 
{
	/**
	 * Five base-10000 groups, each kept in 0..9999, with digits[0] the least significant; the
	 * value is the groups read as a fraction just after the point (digits[4] first) times 10000 to
	 * the power of exponent, so 1 is stored as digits[4] = 1 with exponent 1.
	 */
	protected int digits[];

	/**
	 * Either +1 or -1; it is kept apart from the groups so that the magnitude arithmetic only ever
	 * sees non-negative groups.
	 */
	protected byte sign;

	/**
	 * Counted in whole groups, not decimal digits: a change of one scales the value by 10000.
	 */
	protected int exponent;
	
	/**
	 * Zero for an ordinary number; parse sets 1 for an infinite value and 3 for NaN, and every
	 * operation lets 2 and 3 pass straight through.
	 */
	protected byte special;

	public Decimal ( ) 
	{			
		digits = new int[5];
		for(int i=4; i>=0; i--) digits[i] = 0;
		
		sign = +1;
		exponent = 0;
		special = 0;
	}

	/**
	 * Copies the group contents into a new array, so add and the other operations can shift and
	 * complement the copy without touching the caller's value.
	 */
	public Decimal ( final Decimal old ) 
	{
		digits = new int[5];
		for(int i=4; i>=0; i--) this.digits[i] = old.digits[i];
		
		sign = old.sign;
		exponent = old.exponent;
		special = old.special;
	}
	
	public Decimal ( String text ) throws NumberFormatException 
	{		
		// The fields of the parsed object are taken over directly; that temporary object is
		// discarded afterwards.
		Decimal tempDecimal = parse( text );
		this.digits = tempDecimal.digits;
		this.exponent = tempDecimal.exponent;
		this.sign = tempDecimal.sign;
		this.special = tempDecimal.special;
	}

    public Decimal ( byte a_sign, byte a_special ) 
	{
        // Starts from a zero value and then sets only the sign and the special state.
        this();
        sign = a_sign;
        special = a_special;
    }
	
	
	public Decimal add ( Decimal operand ) 
	{
		int carry, lostFrac, lostInt, lostTemp;

		lostFrac = lostInt = 0;

		// Special operands are settled before any group arithmetic: a 2 or 3 state propagates,
		// infinite plus finite stays infinite, and infinities of opposite sign give a state-3
		// result through applyFlag.
		if ( this.special != 0 || operand.special != 0 ) 
		{
			if	( this.special == 3 || this.special == 2 )
				return this;
			if	( operand.special == 3 || operand.special == 2 )
				return operand;
			if	( this.special == 1 && operand.special == 0 )
				return this;
			if	( operand.special == 1 && this.special == 0 )
				return operand;
			if	( operand.special == 1 && this.special == 1 && 
				  this.sign == operand.sign )
				return operand;
			if	( operand.special == 1 && this.special == 1 && 
				this.sign != operand.sign ) 
			{

				Decimal returnresult = new Decimal ( "0" );
				returnresult.special = 3;

				return ( applyFlag(1, "add", operand, returnresult ) );
			}
		}

		Decimal tempthis = new Decimal ( this );
		Decimal tempoperand = new Decimal ( operand );
		Decimal tempresult = new Decimal();

		byte thisSign = tempthis.sign;
		byte operandSign = tempoperand.sign;

		// Both signs are forced to +1 so that compare orders magnitudes only; the larger magnitude
		// supplies the result sign, and on a tie the operand's sign is used.
		tempthis.sign = +1;
		tempoperand.sign = +1;

		byte resultsign = operandSign;
		if ( compare(tempthis, tempoperand) > 0 )
			resultsign = thisSign;

		// A zero operand takes the other exponent, so alignment does not shift the nonzero value's
		// groups away.
		if ( tempoperand.digits[4] == 0 )
			tempoperand.exponent = tempthis.exponent;

		if ( tempthis.digits[4] == 0 )
			tempthis.exponent = tempoperand.exponent;

		// The operand with the smaller exponent is shifted down to the larger one; the last group
		// shifted out is kept as a guard value for rounding.
		if ( tempthis.exponent < tempoperand.exponent ) 
		{
			lostInt = tempthis.alignExponent ( tempoperand.exponent );
		}
		else 
		{
			lostFrac = tempoperand.alignExponent ( tempthis.exponent );
		}

		// For differing signs, the smaller magnitude (the one whose sign is not the result sign)
		// is replaced by its ten's complement, guard group included, so the plain addition below
		// yields the difference and its final carry is dropped.
		if ( thisSign != operandSign ) 
		{
			if ( thisSign == resultsign ) 
			{
				lostFrac = tempoperand.complementDigits(lostFrac);
			}
			else 
			{
				lostInt = tempthis.complementDigits(lostInt);
			}
		}

		carry = 0;

		for ( int i = 0; i < 5; ++i ) 
		{
			int x = tempthis.digits[i] + tempoperand.digits[i] + carry;
			carry = x / 10000;
			tempresult.digits[i] = x % 10000;
		}

		tempresult.exponent = tempthis.exponent;
		tempresult.sign = resultsign;

		// A carry out of the top group is only a real overflow for like signs; the groups move
		// down one place and the dropped lowest group becomes the rounding fraction.
		if ( carry != 0 && thisSign == operandSign ) 
		{
			lostTemp = tempresult.digits[0];
			tempresult.shiftDigitsDown();
			tempresult.digits[4] = carry;
			int flag = tempresult.normalize(lostTemp);

			if (flag != 0)
				tempresult = ( applyFlag( flag, "add", operand, tempresult ) );
		}
		// Leading zero groups, which appear after cancellation, are shifted out; on the first
		// shift the guard group moves into digits[0] instead of being used for rounding.
		for ( int i = 0; i < 5 && tempresult.digits[4] == 0; ++i ) 
		{
			tempresult.shiftDigitsUp();
			if	( i == 0 ) 
			{
				tempresult.digits[0] = (lostInt + lostFrac);
				lostFrac = lostInt = 0;
			}
		}
		// A result that is still zero gets exponent 0, and x minus x gives +1 for its sign.
		if	( tempresult.digits[4] == 0 ) 
		{
			tempresult.exponent = 0;
			if ( thisSign != operandSign )
				tempresult.sign = +1;
		}

		int flag = tempresult.normalize(lostInt + lostFrac);

		if (flag != 0)
			tempresult = (applyFlag( flag, "add", operand, tempresult ) );

		return tempresult;
	}

	/**
	 * Adds a negated copy, so the operand itself keeps its sign.
	 */
	public Decimal subtract ( Decimal operand ) 
	{
		Decimal tempother = new Decimal ( operand );
		tempother.sign = (byte)-tempother.sign;
		return ( this.add(tempother) );
	}

	/**
	 * The argument is the first dropped group (0..9999) and acts as the fraction past digits[0];
	 * the returned flag is 8 for an exponent below -32767, 4 for one above 32768, 16 when the
	 * fraction was nonzero, else 0.
	 */
	public int normalize(int fraction ) 
	{
		// round half to even on the dropped group
		if	(  fraction > 5000 || (fraction == 5000 && (digits[0] & 1) == 1)  ) 
		{
			int carry = 1;

			for ( int i = 0; i < 5; ++i ) 
			{
				int x = digits[i] + carry;
				carry = x / 10000;
				this.digits[i] = x % 10000;
			}
			// Rounding up can carry out of the top group, as with all groups at 9999; the groups
			// are then all zero, so the carry becomes the new top group and shiftDigitsDown raises
			// the exponent by one.
			if	( carry != 0 ) 
			{
				shiftDigitsDown();
				digits[4] = carry;
			}
		}

		if	( this.exponent < -32767  )
			return 8;
		else if ( this.exponent > 32768 )
			return 4;
		else if ( fraction != 0 )
			return 16;
		else
			return 0;
	}

	public Decimal multiply ( Decimal operand ) 
	{
		int x;
		Decimal tempresult = new Decimal();

		// Infinity times a nonzero finite value, or times infinity, stays infinite with the
		// product of the signs; infinity times a finite zero goes to applyFlag with flag 1.
		if ( this.special != 0 || operand.special != 0 ) 
		{
			if	( this.special == 3 || this.special == 2 )
				return this;

			if	( operand.special == 3 || operand.special == 2 )
				return operand;

			if	( this.special == 1 && operand.special == 0 && operand.digits[4] != 0 ) 
			{
				Decimal tempthis = new Decimal ( this );
				tempthis.sign = (byte)(sign * operand.sign);
				return tempthis;
			}

			if	( operand.special == 1 && this.special == 0 && this.digits[4] != 0 )
			{
				Decimal tempoperand = new Decimal ( operand );
				tempoperand.sign = (byte)(this.sign * operand.sign);
				return tempoperand;
			}

			if	( operand.special == 1 && this.special == 1 )
			{
				Decimal tempthis = new Decimal ( this );
				tempthis.sign = (byte)(this.sign * operand.sign);
				return tempthis;
			}

			if	( operand.special == 1 && this.special == 0 && this.digits[4] == 0 ||
				  this.special == 1 && operand.special == 0  && operand.digits[4] == 0 ) 
			{

				Decimal returnresult = new Decimal( "0" );
				returnresult.special = 3;

				return ( applyFlag(1, "multiply", operand, returnresult ) );
			}
		}

		// Schoolbook product of the two 5-group arrays into 10 groups; one step is at most 9999 *
		// 9999 + 9999 + 9999, which fits in an int.
		int tmp[] = new int[10];

		for ( int i = 0; i < 10; ++i )
			tmp[i] = 0;

		for ( int i = 0; i < 5; ++i )
		{
			int carry = 0;

			for ( int j = 0; j < 5; ++j )
			{
				x = ( this.digits[i] * operand.digits[j] + tmp[i + j] + carry );

				carry = x / 10000;
				tmp[i + j] = x % 10000;
			}
			tmp[i + 5] = carry;
		}

		// With both top groups nonzero the product's first nonzero group is at 8 or 9, and five
		// groups are taken from there down.
		int top = 9;

		for ( int i = 9; i >= 0; --i )
			if ( tmp[i] != 0 ) 
			{
				top = i;
				break;
			}

		for ( int i = 0; i < 5; ++i )
			tempresult.digits[5 - i - 1] = tmp[top - i];

		// Worked example for 1 times 1: both have digits[4] = 1 and exponent 1, the product lands
		// in tmp[8], and 1 + 1 + 8 - 10 + 1 gives exponent 1, so the result is again 1.
		tempresult.exponent = ( this.exponent + operand.exponent + top - 10 + 1 );
		tempresult.sign = (byte)(this.sign == operand.sign ? 1 : -1);

		if ( tempresult.digits[4] == 0 ) 
		{
			tempresult.exponent = 0;
		}

		int flag;

		// The group just below the five kept groups serves as the rounding fraction.
		if ( top > 4 )
			flag = tempresult.normalize(tmp[top - 5] );
		else
			flag = tempresult.normalize(0);


		if ( flag != 0 )
			tempresult = applyFlag(flag, "multiply", operand, tempresult );

		return tempresult;
	}

	public Decimal divide( Decimal operand ) 
	{
		int guess = 0;
		int flag = 0;

		Decimal tempresult = new Decimal();

		// Infinity over finite stays infinite with the product sign, finite over infinity gives a
		// signed zero, and infinity over infinity goes to applyFlag with flag 1.
		if ( this.special != 0 || operand.special != 0 ) 
		{
			if	( this.special == 3 || this.special == 2 )
				return this;
			if	( operand.special == 3 || operand.special == 2 )
				return operand;
			if	( this.special == 1 && operand.special == 0 )
			{
				Decimal tempthis = new Decimal( this );
				tempthis.sign = (byte)(this.sign * operand.sign);
				return tempthis;
			}
			if	( operand.special == 1 && this.special == 0 )
			{
				Decimal returnresult = new Decimal( "0" );
				returnresult.sign = (byte)(this.sign * operand.sign);
				return returnresult;
			}
			if	( operand.special == 1 && this.special == 1 )
			{
				Decimal returnresult = new Decimal( "0" );
				returnresult.special = 3;

				return ( applyFlag( 1, "divide", operand, returnresult ) );
			}
		}

		// A zero divisor is passed to applyFlag with flag 2, which then chooses the result from
		// whether this value is zero.
		if	( operand.digits[4] == 0 ) 
		{
			Decimal returnresult = new Decimal( "0" );
			returnresult.sign = (byte) (this.sign * operand.sign);
			returnresult.special = 1;

			return (applyFlag( 2, "divide", operand, returnresult ) );
		}


		// d holds the running remainder, tmp the trial product and difference
		int quot[] = new int[1 + 5 + 1];
		int tmp[] = new int[1 + 5];
		int d[] = new int[1 + 5];

		d[5] = 0;
		quot[5] = 0;
		quot[6] = 0;
		tmp[5] = 0;

		for ( int i = 0; i < 5; ++i ) 
		{
			d[i] = this.digits[i];
			quot[i] = 0;
			tmp[i] = 0;
		}

		int resultdigits = 0;

		// Each pass finds the largest group value whose multiple of the divisor does not exceed
		// the remainder, then brings down a zero group.
		for ( int qd_ptr = 1 + 5 + 1 - 1; qd_ptr >= 0; --qd_ptr )
		{
			// bisect the next quotient group between a low and a high estimate
			int msd = d[5] * 10000 + d[4];
			// The remainder's top two groups over the divisor's top group plus one gives a low
			// bound, and over the top group alone gives a high bound.
			int low = msd / (operand.digits[4] + 1);
			int high = (msd + 1) / operand.digits[4];

			boolean found = false;

			while ( !found ) 
			{
				guess = (low + high) / 2;
				int c = 0;

				for ( int i = 0; i < 1 + 5; ++i ) 
				{
					int x = (i < 5 ? operand.digits[i] : 0) * guess + c;
					c = x / 10000;
					tmp[i] = x % 10000;
				}

				c = 1;

				for ( int i = 0; i < 1 + 5; ++i ) 
				{
					// Computes remainder minus trial product as remainder plus the ten's
					// complement of the product, with a carry-in of 1.
					int x = 9999 - tmp[i] + d[i] + c;
					c = x / 10000;
					tmp[i] = x % 10000;
				}

				// no carry out: the trial product exceeds the remainder
				if	( c == 0 ) 
				{
					high = guess - 1;
					continue;
				}

				// When the difference still holds at least two divisor top groups, the low bound
				// jumps ahead by that many instead of bisecting one step at a time.
				int step = (tmp[5] * 10000 + tmp[4]) / (operand.digits[4] + 1);

				if	( step >= 2 ) 
				{
					low = guess + step;
					continue;
				}

				found = false;

				// The guess is accepted only when the difference is below the divisor, judged at
				// the highest group where they differ, and its extra top group is zero.
				for ( int i = 4; i >= 0; --i ) 
				{
					if	( operand.digits[i] > tmp[i] )
						found = true;
					if	( operand.digits[i] < tmp[i] )
						break;
				}
				if	( tmp[5] != 0 )
					found = false;

				if	( !found )
					low = guess + 1;
			}
			quot[qd_ptr] = guess;

			// Counting starts at the first nonzero quotient group; six significant groups are
			// enough, five for the result and one for rounding.
			if	( resultdigits > 0 ) ++resultdigits;
			else if ( quot[qd_ptr] != 0 ) resultdigits = 1;

			if	( resultdigits > 5 )
			{
				break;
			}

			// The difference becomes the next remainder, shifted up one group with a zero brought
			// into the lowest place.
			d[0] = 0;

			for ( int i = 0; i < 5; ++i ) 
			{
				d[i + 1] = tmp[i];
			}
		}

		int top = 5;
		for ( int i = 1 + 5; i >= 0; --i )
			if	( quot[i] != 0 ) 
			{
				top = i;
				break;
			}	

		for ( int i = 0; i < 5; ++i )
			tempresult.digits[5 - i - 1] = quot[top - i];

		// Example for 1 over 1: the first pass puts 1 in quot[6], so top is 6 and the exponent is
		// 1 - 1 + 6 - 5, which is 1.
		tempresult.exponent = ( this.exponent - operand.exponent
								+ top - 5 + 1 - 1 );
		tempresult.sign = (byte)(this.sign == operand.sign ? 1 : -1);

		if ( top > 4 )
			flag = tempresult.normalize( quot[top - 5] );
		else
			flag = tempresult.normalize( 0 );

		if ( flag != 0 )
			tempresult = applyFlag( flag, "divide", operand, tempresult );

		return tempresult;
	}

	public String toString(int fracDigits ) 
	{
		// Special values are mapped by the product of sign and state.
		if	( special != 0 ) 
		{
			switch	( sign * special ) 
			{
				case -3 :
					return "";
				case -2 :
					return "";
				case -1 :
					return "";
				case 1 :
					return "";
				case 2 :
					return "";
				case 3 :
					return "";

				default:
					break;
			}
		}

		// Exponents 0..3 are written plainly; larger or negative exponents use the scientific
		// form.
		return ( exponent > 3 || exponent < 0 ) ?
				formatScientific(this, fracDigits ) :
				formatPlain( this,  fracDigits );
	}
	
	/**
	 * Turns a flag from normalize or an operation into the value to return: 1 gives state 3, 2
	 * resolves division by zero, 4 gives an infinite value with the result's sign, and 8 keeps the
	 * result unless its exponent is far below the limit, where a signed zero is used.
	 */
	public Decimal applyFlag( int flag, final String name, 
								final Decimal operand, Decimal result)
	{
		Decimal returnresult = result;
		switch	( flag ) 
		{
			case 1 :
				returnresult = new Decimal( "0" );
				returnresult.sign = result.sign;
				returnresult.special = 3;
				break;
			case 2 :
				// Conditions are checked in order and a later match replaces an earlier one.
				if	( this.special == 0 && this.digits[4] != 0 ) 
				{
					returnresult = new Decimal( "0" );
					returnresult.sign = ( byte)(this.sign * operand.sign);
					returnresult.special = 1;
				}
				if	( this.special == 0 && this.digits[4] == 0 ) 
				{
					returnresult = new Decimal( "0" );
					returnresult.special = 3;
				}
				if	(this.special == 1 || this.special == 3)
				{
					returnresult = new Decimal( "0" );
					returnresult.special = 3;
				}
				if	(this.special == 1 || this.special == 2)
				{
					returnresult = new Decimal( "0" );
					returnresult.special = 3;
				}
				break;
			case 4 :
				// The result's exponent is brought back by 32760 before it reaches finishOp, while
				// the returned value is the infinite one.
				result.exponent =  result.exponent - 32760;
				returnresult = new Decimal( "0" );
				returnresult.sign = result.sign;
				returnresult.special = 1;
				break;
			case 8 :
				if	( result.exponent + 5 < -32767 ) 
				{
					returnresult = new Decimal( "0" );
					returnresult.sign = result.sign;
				}
				else 
				{
					returnresult = new Decimal( result);
				}
				result.exponent += 32760;
				break;
			default:
				returnresult = result;
				break;
		}


		// finishOp receives the flag, the operation name and both values; here it returns the
		// chosen value unchanged.
		returnresult = finishOp(flag, name, operand, returnresult, result );


		return returnresult;
	}
	
	/**
	 * Moves every group up one place and lowers the exponent, so the value is kept as long as the
	 * top group was zero.
	 */
	protected void shiftDigitsUp() 
	{
		for (int i=4; i>0; i--) digits[i] = digits[i-1];
		digits[0] = 0;
		this.exponent--;
	}

	/**
	 * Drops the lowest group and raises the exponent by one, so the value loses that group's
	 * precision.
	 */
	protected void shiftDigitsDown() 
	{
		for (int i=0; i<4; i++) digits[i] = digits[i+1];
		digits[4] = 0;
		this.exponent++;
	}

	/**
	 * Returns the last group shifted out when shifting down; an exponent gap of more than six
	 * groups clears the value to zero with no guard group.
	 */
	protected int alignExponent( int expTo ) 
	{
		int y;
		
		int lostdigits = 0;
		int e = this.exponent - expTo;

		if ( e < 0 )
			y = -e;
		else
			y = e;

		if ( e == 0 ) 
		{
			return 0;
		}

		if ( y > 6 ) 
		{
			for ( int i = 5 - 1; i >= 0; --i )
				this.digits[i] = 0;

			this.exponent = expTo;
			return 0;
		}

		for ( int i = 0; i < y; ++i) 
		{ 
			if ( e < 0 ) 
			{
				lostdigits = this.digits[0];
				shiftDigitsDown();
			}
			else 
			{
				shiftDigitsUp();
			}
		}

		return lostdigits;
	}



	/**
	 * Returns -1, 0 or 1; two finite zeros are equal whatever their signs or exponents, infinities
	 * order by sign, and for two nonzero values a larger exponent decides before groups are
	 * compared from the top.
	 */
	protected static int compare( final Decimal x, final Decimal y) 
	{
		if ( x.digits[4] == 0 && y.digits[4] == 0 &&
			x.special == 0 && y.special == 0 ) 
		{
			return 0;
		}

		if ( x.sign != y.sign ) 
		{
			if ( x.sign == -1 )
				return -1;
			else
				return 1;
		}

		if ( x.special == 1 && y.special == 0 )
			return x.sign;
		if ( x.special == 0 && y.special == 1 )
			return -y.sign;
		if ( x.special == 1 && y.special == 1 )
			return 0;

		if ( y.digits[4] != 0 && x.digits[4] != 0 ) 
		{
			if ( x.exponent < y.exponent )
				return -x.sign;
			else if ( x.exponent > y.exponent )
				return x.sign;
		}

		for ( int i = 5 - 1; i >= 0; --i ) 
		{
			if ( x.digits[i] > y.digits[i] )
				return x.sign;
			if ( x.digits[i] < y.digits[i] )
				return -x.sign;
		}

		return 0;
	}

	/**
	 * Takes the guard group and returns its complement: for a guard of 3000 it returns 7000 and
	 * the groups become 9999 minus each group; for a guard of 0 it returns 0 and a carry of 1 is
	 * added into the groups.
	 */
	protected int complementDigits(int carry ) 
	{
		carry = 10000 - carry;
		for ( int i = 0; i < 5; ++i ) 
		{
			this.digits[i] = 10000 - this.digits[i] - 1;
		}
		int remainder = carry % 10000;
		carry /= 10000;

		for ( int i = 0; i < 5; ++i ) 
		{
			int x = digits[i] + carry;
			carry = x / 10000;
			this.digits[i] = x % 10000;
		}
		return remainder;
	}

	protected String formatScientific( final Decimal self, int fracDigits) 
	{
		int si;

		// The groups are expanded into 20 decimal characters, most significant first, so the
		// leading nonzero digit can be found.
		char all_digits[] = new char[5 * 4];
		char c[] = new char[5 * 8];

		int digits = 0;

		for (int i=4; i>=0; i--) {
			all_digits[digits++] = (char)(self.digits[i] / 1000 + 48);
			all_digits[digits++] = (char)((self.digits[i] / 100) % 10 + 48);
			all_digits[digits++] = (char)(((self.digits[i] / 10) % 10) + 48);
			all_digits[digits++] = (char)((self.digits[i] % 10) + 48);
		}

		for ( si = 0; si < all_digits.length; ++si ) 
		{
			if ( all_digits[si] != '0' )
				break;
		}

		int firstDigit = si;
		int idx = 0;

		if ( self.sign == -1)
			c[idx++] = '-';

		// An all-zero value is written as a zero followed by the separator, with no exponent.
		if ( si != all_digits.length )
			c[idx++] = all_digits[si++];
		else 
		{
			c[idx++] = '0';
			c[idx++] = ConverterCanvas.decimalSeparator;
			return new String(c,0,2);
		}

		c[idx++] = ConverterCanvas.decimalSeparator;

		// Writes at most fracDigits digits after the separator.
		while ( si < all_digits.length && si <= firstDigit + fracDigits )
			c[idx++] = all_digits[si++];

		c[idx++] = 'e';

		int i, e, j;

		// Example for 12345, stored as groups 1 and 2345 with exponent 2: the first nonzero
		// character is at index 3, so 2 * 4 - 3 - 1 gives an exponent of 4 and the output begins
		// 1.2345e.
		e = self.exponent * 4 - firstDigit - 1;

		if ( e < 0 )
			i = -e;
		else
			i = e;

		// Lowers j to the largest power of ten not above the exponent's magnitude.
		for ( j = 1000000000; j > i; j /= 10 ) {
		}

		if ( e < 0 )
			c[idx++] = '-';

		while ( j > 0) 
		{
			c[idx++] = (char)(i / j + 48);
			i %= j;
			j /= 10;
		}

		return new String(c,0,idx);
	}

	protected String formatPlain( final Decimal self, int fracDigits) 
	{
		int cIndex = 1;
		
		// A copy is shifted down twice, dropping the two lowest groups and raising the exponent by
		// two.
		Decimal selfcopy = new Decimal( self );
		selfcopy.shiftDigitsDown();
		selfcopy.shiftDigitsDown();

		char c[] = new char[5 * 8];
		// Position 0 is kept free so a minus sign can be placed in front of the digits.
		c[0] = ' ';

		int e = selfcopy.exponent;

		boolean digitsafterpoint = false;

		// A non-positive exponent means the value is below one: a zero and the separator come
		// first, then four zeros for each group of negative exponent.
		if ( e <= 0 ) 
		{
			c[cIndex++] = '0';
			c[cIndex++] = ConverterCanvas.decimalSeparator;
			digitsafterpoint = true;
		}

		while ( e < 0) 
		{
			c[cIndex++] = '0';
			c[cIndex++] = '0';
			c[cIndex++] = '0';
			c[cIndex++] = '0';

			++e;
		}

		for ( int i = 5; i > 0; ) 
		{
			--i;
			c[cIndex++] = (char)(selfcopy.digits[i] / 1000 + 48);
			c[cIndex++] = (char)((selfcopy.digits[i] / 100) % 10 + 48);
			c[cIndex++] = (char)(((selfcopy.digits[i] / 10) % 10) + 48);
			c[cIndex++] = (char)((selfcopy.digits[i] % 10) + 48);
			--e;

			// The separator goes in when the groups written match the exponent, and only if groups
			// remain to be written.
			if ( e == 0 && i > 0 ) 
			{
				c[cIndex++] = ConverterCanvas.decimalSeparator;
				digitsafterpoint = true;
			}
		}

		// Groups below the point that the copy does not hold are padded with zeros.
		while ( e > 0 ) 
		{
			c[cIndex++] = '0';
			c[cIndex++] = '0';
			c[cIndex++] = '0';
			c[cIndex++] = '0';

			--e;
		}

		if ( !digitsafterpoint )
			c[cIndex++] = ConverterCanvas.decimalSeparator;

		// skip leading zeros, keeping one before the separator
		int x = 1;

		while ( c[x] == '0' ) 
			++x;

		if ( c[x] == ConverterCanvas.decimalSeparator ) 
		{
			--x;
		}

		// Trailing zeros are dropped, and a separator left last is excluded from the string.
		--cIndex;
		while (c[cIndex] == '0') --cIndex;


		if ( selfcopy.sign < 0 ) 
		{
			c[--x] = '-';
		}

		if ( c[cIndex] == ConverterCanvas.decimalSeparator) 
		{
			return new String(c,x,cIndex - x);
		}
		else 
		{
			return new String(c,x,cIndex - x + 1);
		}
	}

	public static boolean isValid( String  s ) 
	{
		int stage = 0;
		int exponent_value = 0;
		
		// The Unicode right-to-left and left-to-right marks are turned into spaces so trim removes
		// them.
		s = s.replace('\u200f', ' ').replace('\u200e', ' ');
		s = s.trim();

		if	(s != null && s.length() > 0) 
		{

			for ( int i = 0; i < s.length(); i++ )
			{
				char ch = s.charAt(i);

				// States: 0 start, 1 after a sign, 2 integer digits, 4 just after the separator, 3
				// fraction digits, 5 after e, 7 after the exponent sign, 6 exponent digits.
				switch ( stage ) 
				{

				case 0:
					if	( ch == '+' || ch == '-' )
						stage = 1;
					else if ( Character.isDigit(ch) )
						stage = 2;
					else if ( ch == ConverterCanvas.decimalSeparator )
						stage = 4;
					else
						return false;
					break;

				case 1:
					if	( Character.isDigit(ch) )
						stage = 2;
					else if ( ch == 'e' )
						stage = 5;
					else 
						return false;
					break;

				case 2:
					if	( ch == ConverterCanvas.decimalSeparator )
						stage = 4;
					else if ( Character.isDigit(ch) );
					else if (ch == 'e')
						stage = 5;
					else 
						return false;
					break;

				case 3:
					if	( Character.isDigit(ch) );
					else if ( ch == 'e' )
						stage = 5;
					else 
						return false;
					break;

				case 4:
					if	( Character.isDigit(ch) )
						stage = 3;
					else if ( ch == 'e' )
						stage = 5;
					else 
						return false;
					break;

				case 5:
					if	( ch == '+' || ch == '-' )
						stage = 7;
					else if ( Character.isDigit(ch) ) 
					{
						exponent_value = ( (ch - '0' ) + 10 * exponent_value);
						stage = 6;
					}
					else 
					{
						return false;
					}
					break;

				case 6:
					if	( Character.isDigit(ch) ) 
					{
						exponent_value = ( (ch - '0' ) + 10 * exponent_value);
					}
					else
						return false;

					break;

				case 7:
					if	( Character.isDigit(ch) ) 
					{
						exponent_value = ( (ch - '0' ) + 10 * exponent_value);
						stage = 6;
					}
					else 
					{
						return false;
					}
					break;
				}
			}
			// Only states 2, 3, 4 and 6 end a valid number, and the exponent's digits must stay
			// below 1000.
			if	( (stage == 2 || stage == 4 || stage == 3 || stage == 6) 
					&& exponent_value < 1000 && 
					exponent_value > -1000  ) 
			{
					return true;
			}
		}

		return false;
	}


	protected Decimal parse( String text) throws NumberFormatException 
	{
		int decimalpoint = -1;
		int mantissaindex = 4;
		int digitsOfMantissa = 0;
		int e;
		int exponent_value = 0;
		int sourceIdx = 0;
		char buffer[] = new char[256];

		text = text.replace('\u200f', ' ').replace('\u200e', ' ');
		text = text.trim();

		// A leading separator gets a zero in front.
		if	( text.indexOf (ConverterCanvas.decimalSeparator ) == 0 )
			text = "0" + text;
		
		if	(text.equals("Infinite"))
		{
			return new Decimal( (byte)1, (byte)1 );
		}
		else if ( text.equals("-Infinite"))
		{
			return new Decimal( (byte)-1, (byte)1 );
		}
		else if ( text.equals("NaN"))
		{
			return new Decimal( (byte)1, (byte)3 );
		}

		if ( isValid(text) != true )
		{
			throw new NumberFormatException();
		}

		Decimal returnresult = new Decimal();

		e = text.toLowerCase().indexOf('e');

		if ( e > -1 ) 
		{
			String exponent_string = text.substring(e+1);
			text = text.substring(0,e);

			boolean negative = false;
			exponent_value = 0;

			// Exponent digits are gathered and a minus anywhere after the e makes the exponent
			// negative.
			for (int i=0; i < exponent_string.length(); i++ ) 
			{
				if ( exponent_string.charAt(i) == '-' )
				{
					negative = true;
				}
				else if ( exponent_string.charAt(i) >= '0' &&
					exponent_string.charAt(i) <= '9' ) 
				{
					exponent_value = 10 * exponent_value + exponent_string.charAt(i) - '0';
				}
			}

			if	( negative == true )
				exponent_value = -exponent_value;
		}

		// Any minus in the mantissa part makes the result negative.
		if ( text.indexOf('-') != -1 )
			returnresult.sign = -1;

		sourceIdx = 0;

		// Leading zeros and signs are skipped, but the last character is always kept so that 0
		// still yields a digit.
		while ( (text.charAt(sourceIdx) < '1' || text.charAt(sourceIdx) > '9') && 
			text.charAt(sourceIdx) != ConverterCanvas.decimalSeparator && 
			sourceIdx != (text.length( ) - 1) )
			sourceIdx++;

		// Four leading zeros let the copy below start up to three places before the first digit.
		buffer[0] = '0';
		buffer[1] = '0';
		buffer[2] = '0';
		buffer[3] = '0';

		while ( sourceIdx != text.length( ) ) 
		{

			if ( text.charAt(sourceIdx) == ConverterCanvas.decimalSeparator ) 
			{
				// decimalpoint records how many mantissa digits come before the separator.
				decimalpoint = digitsOfMantissa;
				++sourceIdx;
			}
			else if ( text.charAt(sourceIdx) >= '0' &&
						text.charAt(sourceIdx) <= '9' ) 
			{
				buffer[mantissaindex++] = text.charAt(sourceIdx);
				++sourceIdx;
				digitsOfMantissa++;
			}
			else 
			{
				++sourceIdx;
			}
		}

		if ( decimalpoint != -1 ) 
		{
			// drop trailing zeros of the fraction
			if ( mantissaindex != 4 )
			{
				--mantissaindex;
				while ( mantissaindex != 4 && buffer[mantissaindex] == '0' ) 
				{
					--mantissaindex;
					digitsOfMantissa--;
				}
			}
		}
		else 
		{
			// Without a separator every digit is in the integer part.
			decimalpoint = mantissaindex - 4;
		}
		
		int w = 4;
		while ( buffer[w] == '0' )
			++w;

		// lOfZeros counts leading zeros that remain in the mantissa, as in 0.005, where two remain
		// after the separator.
		int lOfZeros = w - 4;

		w = digitsOfMantissa - 1 + 4;

		int rOfZeros = 0;
		while ( w > 4 + lOfZeros && buffer[w] == '0' ) 
		{
			--w;
			rOfZeros++;
		}

		// align the mantissa so the exponent falls on a four-digit group
		int lshiftBuffer = (decimalpoint - lOfZeros);
		// rshiftBuffer, from 0 to 3, makes decimalpoint plus the shift minus lOfZeros plus the
		// exponent a multiple of four; the 400 keeps the remainder's left side non-negative. For
		// 0.005: decimalpoint 0, lOfZeros 2, shift 2, copy from index 4, exponent 2.
		int rshiftBuffer = (400 - lshiftBuffer - exponent_value % 4) % 4;
		int copyIndex = 4 + lOfZeros - rshiftBuffer;
		int exponent = (decimalpoint + rshiftBuffer);

		// Zeros are added past the last digit until at least 20 digits follow copyIndex, so the
		// five groups can be read.
		while ((w - copyIndex) < (5 * 4)) 
		{
			for ( int i = 0; i < 4; ++i ) 
			{
				++w;
				buffer[w] = '0';
			}
		}

		for ( int i = 5 - 1; i>=0; --i) 
		{
			returnresult.digits[i] = (buffer[copyIndex] - '0') * 1000 + (buffer[copyIndex+1] - '0') * 100 + 
             (buffer[copyIndex+2] - '0') * 10  + (buffer[copyIndex+3] - '0');
			copyIndex += 4;
		}

		// Continuing 0.005: digits[4] becomes 0050 and the exponent (2 - 2 + 0) / 4 is 0, giving
		// 0.0050.
		returnresult.exponent = ( exponent - lOfZeros + exponent_value ) / 4;

		if	( copyIndex < buffer.length ) 
		{
			// The digit after the twentieth, scaled by 1000, is used to round the result.
			returnresult.normalize((buffer[copyIndex] - '0') * 1000);
		}

		return returnresult;
	}

	protected Decimal finishOp(int flag, final String name, 
								final Decimal operand, Decimal returnresult, 
								Decimal result) 
	{
		// It returns the chosen value unchanged, and since it is protected a subclass can override
		// it.
		return returnresult;
	}
}
