import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;

public abstract class Codec {
		
		//преобразовать int в массив байт для записи в хранилище
		public static byte[] toBytes(int inputInt) {
			
			byte[] outputBytes = null;
			
			ByteArrayOutputStream intChannel = new ByteArrayOutputStream();
			DataOutputStream intWriter = new DataOutputStream(intChannel);
			
			try {
				intWriter.writeInt(inputInt);
				intWriter.close();
				outputBytes = intChannel.toByteArray();
				intChannel.close();
			}
			catch (IOException e) { e.printStackTrace(); }
			
			return outputBytes;
		}
			
		//восстановить int из массива байт
		public static int toInt(byte[] inputBytes) {
				
			// Returned when the array holds fewer than four bytes and readInt fails.
			int outputInt = -1;
				
			ByteArrayInputStream bytesChannel = new ByteArrayInputStream(inputBytes);
			DataInputStream bytesReader = new DataInputStream(bytesChannel);
			
			try {
				outputInt = bytesReader.readInt();
				bytesReader.close();
				bytesChannel.close();
			}
			catch (IOException e) { e.printStackTrace(); }
			
			return outputInt;
		}
		
		//закодировать значения массива флагов в целое число формата bitmask
		public static int toBitmask(boolean[] input) {
			// A sentinel 1 bit keeps leading false flags so the length can be recovered. Flag 0
			// lands in the lowest bit: {true, false} gives binary 101 = 5. With 31 or more flags
			// the sentinel reaches the sign bit.
			int output = 1;
			for (int i=input.length-1; i >= 0; i--) {
				output <<= 1;
				if (input[i]) {
					output++;
				}
			}
			return output;
		}
		
		//восстановить значения массива флагов из целого числа формата bitmask
		public static boolean[] fromBitmask(int input) {
			
			Stack bitmaskStack = new Stack();
			
			// Zero and negative values have no sentinel bit and are rejected. An input of 1
			// decodes to an empty array.
			if (input <= 0)
				throw new IllegalArgumentException("Wrong code was entered");
			
			//проходить число сдвигами/делением столько, сколько требуется для получения единицы
			//старшего разряда. парсить остатки делений в стек
			while (input != 1) {
				if (input % 2 == 0)
					bitmaskStack.push(Boolean.FALSE);
				else
					bitmaskStack.push(Boolean.TRUE);
				
				input>>>= 1;
			}
			
			//заполнить массив флагов с конца, начиная от length-1
			boolean[] output = new boolean[bitmaskStack.size()];
			// The stack top holds the highest flag, so the array is filled from the end. 5 pushes
			// true, then false, and yields {true, false}.
			for (int i=output.length-1; i >= 0; i--) {
				System.out.println("Item " + i + " : " + bitmaskStack.peek());
				output[i] = ((Boolean) bitmaskStack.pop()).booleanValue();
			}
				
			return output;
			
		}
}
