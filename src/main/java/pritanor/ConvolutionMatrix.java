package pritanor;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.lang.reflect.Array;

/**
 * Class ConvolutionMatrix. Класс Матрица свертки , который применяется к объектам(высчитывает новые пиксели)
 */
public class ConvolutionMatrix
{
	
	/**
	 * Loops use SIZE rather than the constructor size, so the matrix must be at least 3x3.
	 */
	public static final int SIZE = 3;
	 // матрица коэффициентов свертки
	 public double[][] Matrix;
	 //делитель суммы взвешенных компонент
	 public double Factor = 1;
	 //смещение, прибавляемое к цветовой составляющей
	 public double Offset = 1;
	
	 public ConvolutionMatrix( int size ) 
	 {
	  // This is equivalent to new double[size][size].
	  Matrix = (double[][]) Array.newInstance( double.class, new int[]{ size, size } );
	 }

	 //функция для задания определенного значения всем компонентам матрицы(полезно для блюр и тоновых кодировок)
	 public void setAll( double value ) 
	 {
	  for ( int i = 0; i < SIZE; ++i )
	  {
	   for( int j = 0; j < SIZE; ++j )
	   {
	    Matrix[ i ][ j ] = value;
	   }
	  }
	 }
	
	 //функция Задания значений маске
	 public void applyConfig( double[][] config ) 
	 {
	  for ( int i = 0; i < SIZE; ++i )
	  {
	   for( int j = 0; j < SIZE; ++j )
	   {
	    Matrix[ i ][ j ] = config[ i ][ j ];
	   }
	  }
	 }
	
	 /**
	 * @param src исходное изображение
	 * @param cm  Матрица, которая применена к изображению
	 * @return Новое изображение
	 * Функция применения фильтура к прочитанному изображению.
	 * Ограничивает цветовые компоненты диапазоном 0..255
	 */
	 public static Bitmap computeConvolution3x3( Bitmap src, ConvolutionMatrix cm )
	 {
	  int width = src.getWidth( );
	  int height = src.getHeight( );
	  Bitmap result = Bitmap.createBitmap( width, height, src.getConfig( ) );

	  int A, R, G, B;
	  int sumR, sumG, sumB;
	  int[][] pixels = new int[ SIZE ][ SIZE ];
	
	  // Border pixels are never written and stay at the fresh bitmap's default zero value, so the
	  // result has a one-pixel transparent frame.
	  for ( int y = 0; y < height-2; ++y ) 
	  {
	   for( int x = 0; x < width-2; ++x ) 
	   {
	    // get pixel matrix
	    for( int i = 0; i < SIZE; ++i ) 
	    {
	     for( int j = 0; j < SIZE; ++j )
	     {
	      // The window is indexed as [column][row], so Matrix[i][j] weights the pixel at x + i, y
	      // + j. Asymmetric kernels are therefore applied transposed.
	      pixels[ i ][ j ] = src.getPixel( x + i, y + j );
	     }
	    }
	
	    // получаем альфа компонент
	    A = Color.alpha( pixels[ SIZE/2 ][ SIZE/2 ] );
	
	    // готовим red green и blue компоненты
	    sumR = sumG = sumB = 0;
	    for( int i = 0; i < SIZE; ++i )
	    {
	     for( int j = 0; j < SIZE; ++j )
	     {
	      // Each double product is cast back to int when it is added, so the fractional part is
	      // lost at every step.
	      sumR += ( Color.red( pixels[ i ][ j ] ) * cm.Matrix[ i ][ j ] );
	      sumG += ( Color.green( pixels[ i ][ j ] ) * cm.Matrix[ i ][ j ] );
	      sumB += ( Color.blue( pixels[ i ][ j ] ) * cm.Matrix[ i ][ j ] );
	     }
	    }
	
	    // ограничиваем компоненты диапазоном 0..255
	    R = (int)( sumR / cm.Factor + cm.Offset );
	    if( R < 0 )
	    { R = 0; }
	    else if( R > 255 )
	    { R = 255; }
	
	    G = (int)( sumG / cm.Factor + cm.Offset );
	    if( G < 0 )
	    { G = 0; }
	    else if( G > 255 )
	    { G = 255; }
	
	    B = (int)( sumB / cm.Factor + cm.Offset );
	    if( B < 0 )
	    { B = 0; }
	    else if( B > 255 )
	    { B = 255; }
	
	    // Each output pixel is the centre of its 3x3 window, and alpha is copied from that centre
	    // pixel unfiltered.
	    result.setPixel( x + 1, y + 1, Color.argb( A, R, G, B ) );
	   }
	  }
	
	  return result;
	 }
}
