package com.vallafen.gryphon.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Opens a prebuilt SQLite file copied from assets. onCreate and onUpgrade are empty, so the schema
 * comes only from that file.
 */
public class DatabaseConnection<T>  extends SQLiteOpenHelper
{
  /**
   * The asset under databases/ and the file on the device share this name, so renaming one means
   * renaming the other.
   */
  public static String DB_NAME = "gryphon.mp3";
  /**
   * checkDataBase, copyDataBase and openDataBase build paths from this directly. The constructor
   * sets it from the context's databases directory, where the helper itself opens DB_NAME.
   */
  private static String DB_PATH;
  private boolean log = true;
  private static DatabaseConnection<?> dbConnect;
  private SQLiteDatabase myDataBase;
  private final Context myContext;

  public DatabaseConnection(Context context)
  {
    super(context, DB_NAME, null, 1);
    this.myContext = context;
    DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
	Log.e(this.getClass().getSimpleName(), "Alert App Id: " + "com.vallafen.gryphon");
   }  
  /**
   * Builds a new helper on every call and replaces the shared one; earlier callers keep their old
   * instance.
   */
  public static DatabaseConnection getConnection()
  {
	  	dbConnect = new DatabaseConnection(GryphonApplication.getContext());
	  
    return dbConnect;
  }
  
  /**
   * Reuses the shared helper, creating it with the application context on first use.
   */
  public static SQLiteDatabase getWritableDb()
  {
	  if (dbConnect == null) {
		  dbConnect = new DatabaseConnection(GryphonApplication.getContext());
	  }
	  return dbConnect.getWritableDatabase();
  }
  
  @Override
  public void onCreate(SQLiteDatabase db) 
  {	
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
  {
  }  
  
  /**
   * Walks up the class hierarchy until a class declares the field. Returns false if none does.
   * Access or type errors are rethrown as IllegalStateException.
   */
  public static boolean set(Object object, String fieldName, Object fieldValue) {
      Class<?> clazz = object.getClass();
      while (clazz != null) {
          try {
              Field field = clazz.getDeclaredField(fieldName);
              field.setAccessible(true);
              field.set(object, fieldValue);
              return true;
          } catch (NoSuchFieldException e) {
              clazz = clazz.getSuperclass();
          } catch (Exception e) {
              throw new IllegalStateException(e);
          }
      }
      return false;
  }
  
  /**
   * Sets debugging messages on or off.
   * @param state True turns debugging messages on, false turns them off.
   */
  public void setLog(boolean state) 
  {
      log = state;
  }
  /**
   * Prints debugging messages to the screen.
   * @param message Message to be printed
   */
  void Print(String message) 
  {
      if (log && !message.equals(""))
    	  Log.i("DB operation: ", message);  
  }
 	
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
  	public void createDataBase() throws IOException
 	{
 		// The asset is copied only when the file is absent, so an existing file is never replaced.
 		boolean dbExist = checkDataBase();
 		if(dbExist)
 		{
     		//do nothing - database already exist
 		}
 		else
 		{
    		//By calling this method and empty database will be created into the default system path
			this.getReadableDatabase().close();
        	// Opening the helper first creates the databases directory and an empty file, which
        	// the copy then overwrites. Copy errors are only printed.
        	try 
        	{
        		this.copyDataBase();
        	}
        	catch(Exception ex)
        	{
        		ex.printStackTrace();
        	}
 		}
 	}
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     * */
    public boolean checkDataBase()
 	{
    	File databaseFile = new File( DB_PATH + DB_NAME );
    	return databaseFile.exists();
 	}
 
    void copyDataBase() throws IOException
    { 
    	String outFileName = DB_PATH + DB_NAME;
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	InputStream myInput = null;
    	try
    	{
    	// Open local db as the input stream
    	byte[] buffer = new byte[1024];
    	int length;    	
    	String inFileName = "databases" + File.separator + DB_NAME; 
    	myInput = myContext.getAssets().open(inFileName);
    	// The loop ends when read returns -1 at end of stream, copying 1024 bytes at a time.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
     	myOutput.flush();
    	}
    	finally
    	{
    		try
    		{
    			if (myInput != null)
    			{
    				myInput.close();
    			}
    		}
    		finally
    		{
    			myOutput.close();
    		}
    	}
    }

    void createNewDataBase ()
    {
        try 
        {
        	final String dbName = DB_NAME;
        	myContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null).close();
        	openDataBase(); 
        	// executeUpdate also runs VACUUM after this statement.
        	executeUpdate("CREATE TABLE user(id INT(11), name varchar(50))");
        	Print("DB Created!");
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        }
    }
 
    public void openDataBase() throws SQLException
    {
        //Open the database
        String myPath = DB_PATH + DB_NAME;
        // Call this before executeQuery or executeUpdate, which both use myDataBase.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
    }
 
    /**
     * Returns result of specified query
     * @param query Query to execute
     * @return Result
     * @throws SQLException 
     */
    public Cursor executeQuery(String query) throws SQLException 
    {
        // Returns null on failure with errorMsg set; on success errorMsg is empty. The caller must
        // close the returned cursor.
        Cursor c = null;
        try 
        {
            errorMsg = "";
            c = myDataBase.rawQuery(query, null);
        }
        catch (Exception e) 
        {            
            errorMsg = "" + e.toString();
        	e.printStackTrace();
        }
        
        return c;
    }
   	
    public String errorMsg;
   	/**
   	 * Executes an Update statement
   	 * @param query Query to execute
   	 * @return True if the operation completed successfully
   	 * @throws SQLException
   	 */
   	public boolean executeUpdate(String query) throws SQLException 
   	{
   			boolean success;
   			try 
   			{
   				errorMsg = "";
   				myDataBase.execSQL(query);
   				// VACUUM runs after every statement. If it fails, the result is false even though
   				// the statement itself already ran.
   				myDataBase.execSQL("VACUUM");
   				success = true;
   			} 
   			catch (Exception e) 
   			{
   				errorMsg = "" + e.toString();
   				e.printStackTrace();
   				success = false;
   			}
   			return success;
   	}
 
    @Override
	public synchronized void close() 
    {
        // Closes the handle opened directly in openDataBase as well as the helper's own.
        if (myDataBase != null)
        { 
        	myDataBase.close();
        }
 
    	    super.close();
	}
    
    @Override
    protected void finalize() throws Throwable {
    	close();
        super.finalize();
    }
}
