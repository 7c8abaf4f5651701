/**
 * Holds one car's state: lateral position, progress along the track as segment, subsegment and
 * fraction (5000 fraction units per subsegment, 25 subsegments per segment), speed, five wear
 * gauges, laps and times. advance adds acceleration; step clamps speed, splits it into sideways
 * and forward moves, carries progress into laps, and drains gauge 0 in state 1; handleRoadEdge
 * then pins the car at walls or kerbs. collide separates two close racers and wears their gauges,
 * using the prev fields saved at the start of step. updateGauges refills the gauges in turn. Once
 * finishTicks reaches 36, every updating method except addTime and the one-line setters returns at
 * once.
 */
public final class Racer {

    /**
     * handleRoadEdge pins this to ±8000, or to ±12000 on segment types 3 and -3.
     */
    public int lateralPos;       
    /**
     * Ranges from 0 to 4999 after a forward step, because step carries whole multiples of 5000
     * into subsegment.
     */
    public int fraction;         
    public int segment;		     
    public int subsegment;	     
    /**
     * Copies taken at the start of step, before the move, so collide can compare where both racers
     * were one tick earlier.
     */
    public int prevFraction;
    public int prevSubsegment;
    public int prevSegment;

    /**
     * Moves by 10 per step while a steer flag is set; step feeds twice this value to SineTable.
     */
    public int steer;
    public int speed;
	public int lateralStep;
	
	/**
	 * Cleared at the end of every step, so input must set them again on each tick.
	 */
	public boolean steerLeft	= false;
	public boolean steerRight	= false;

	/**
	 * Lap clamped to the range 0 to totalLaps, so the starting value of -1 shows as 0.
	 */
	public int shownLap;

	public int stepDistance;
	public int maxSpeed;
	public int baseAccel;
	
	/**
	 * Values set here: 0 at start, 1 when a pit sequence ends, 2 on hitting a wall, 3 at race end
	 * or on a spin. Only in state 1 does step drain gauges[0] and add time, and only in state 3
	 * does it count finishTicks.
	 */
	public int state;
	
	public int totalTime;
	public int bestLap;
	public int lapTime;
	
	/**
	 * Lateral target used while spinning; spin sets it to the wall on the car's side.
	 */
	public int targetPos;
	public boolean isAi			= false;
	public boolean spinning		= false;

	/**
	 * Static, so all racers share it and the most recent spin overwrites it. It is stored as
	 * segment * 25 + subsegment.
	 */
	public static int savedPosition = 0;
	public static int savedFraction	= 0;
	
	/**
	 * Counts steps taken in state 3. At 36 the racer stops updating.
	 */
	public int finishTicks;	

	/**
	 * Index 0 is capped at 24000 and indexes 1 to 4 at 20000 by updateGauges. Gauge 0 is spent by
	 * time in state 1 and by boost. Gauges 1 to 4 are worn by kerbs and collisions, and 1 and 3
	 * are the ones worn on the negative side.
	 */
	public int[]	gauges;
	/**
	 * Index of the gauge updateGauges is refilling. Stage 5 ends the sequence.
	 */
	public int pitStage;
	
	public int segmentsPerLap;
	public int lap;
	public int totalLaps;
       
	public boolean boosting;
	public int boostMaxSpeed;
	public int boostAccel;
	/**
	 * Counts steps since the boost began; advance uses it to end the acceleration phase.
	 */
	public int boostTicks;
	public int idleTicks;

//----------------------------------------------------------------------------

    public Racer(int pos, int frac, int steer, int seg, int subseg, int lateralStep, int stepDist, int maxSpeed, int baseAccel, int boostMax, int boostAccel, int segsPerLap, int laps, boolean ai) {
    	targetPos = lateralPos = pos;
    	
    	// Starting prev values equal the current ones, so the first collide sees the same gap now
    	// and before.
    	prevFraction 	=	fraction	  =   frac;
    	prevSegment		=   segment		  =   seg;
    	prevSubsegment	=	subsegment	  = subseg;
        
    	idleTicks = 0;
    	this.steer = steer;
    	this.lateralStep = lateralStep;
    	 
    	this.stepDistance = stepDist;
    	this.maxSpeed = maxSpeed;
    	this.baseAccel = baseAccel;  

    	shownLap = 0;
    	state = 0;

    	totalTime = 0;
    	lapTime = 0;
    	bestLap	= 0;

    	boostMaxSpeed = boostMax;
    	this.boostAccel = boostAccel;
    	gauges = new int[5];
    	// These are the same caps updateGauges refills to, so every gauge starts full.
    	gauges[0] = 24000;
    	gauges[1] = 20000;
    	gauges[2] = 20000;
    	gauges[3] = 20000;
    	gauges[4] = 20000;
    	
    	segmentsPerLap = segsPerLap;
    	
    	// Starts at -1, so the first time the car crosses segmentsPerLap it reaches lap 0 without
    	// a time being recorded.
    	lap = -1;
    	totalLaps = laps;
    	
    	boosting = false;
    	boostTicks = 0;
    	isAi = ai;
    	spinning = false;
    	
    	pitStage = 0;
    	finishTicks = 0;
    	
    }
    
//----------------------------------------------------------------------------
        
    public final void advance() {

    	if (finishTicks >= 36)
    		return;
    	
    	// Boost speeds up by boostAccel while boostTicks is at most 62, then slows by boostAccel
    	// each call until speed is at most maxSpeed, and then ends. Example: with boostAccel 50,
    	// maxSpeed 2800 and speed 2900, speed goes 2850, then 2800, then the boost ends and
    	// baseAccel is added. The speed caps themselves are applied in step.
    	if (boosting) {
    		if (boostTicks <= 62)
    			speed += boostAccel;
    		else {
    			if (speed > maxSpeed)
    				speed -= boostAccel;
    			else {
    				boosting = false;
		            speed += baseAccel; 	
    			}
    		}
    	} else {    	
    			speed += baseAccel; 	
    	}	 
    }

//----------------------------------------------------------------------------

    public final void updateGauges(int elapsedTime) {

    	if (finishTicks >= 36)
    		return;
    	
		// Each call either adds to the current gauge or, once that gauge is full, moves to the
		// next stage, so each advance costs one call. Example: gauge 0 at 22800 goes to 23520,
		// then 24000 (clamped), then the stage becomes 1 on the third call.
		if (pitStage == 0) {
			if (gauges[pitStage] == 24000) {	
				pitStage++; 
			} else {
	            gauges[pitStage] += 720; 
	            if (gauges[pitStage] >= 24000)
	            	gauges[pitStage] = 24000;
			}
		} else {
			// After gauges 1 to 4 are full, the car is put at lateral 5000 in state 1 and the
			// stage is reset for the next stop.
			if (pitStage == 5) {
				state = 1;
				lateralPos = 5000;
				pitStage = 0;
			} else {
				if (gauges[pitStage] == 20000) 
					pitStage++;
				else {
		            gauges[pitStage] += 600;
		            if (gauges[pitStage] >= 20000)
		            	gauges[pitStage] = 20000;
		        }
			}
		}	
    	// Time keeps running during the pit sequence.
    	addTime(elapsedTime);
    }

//----------------------------------------------------------------------------

    public final void addTime(int elapsedTime) {
    	totalTime 	+= elapsedTime;
    	lapTime	+= elapsedTime;
    }
    
    
    public final void step(int elapsedTime, int currentCurvature, int segmentType) {

    	if (finishTicks >= 36)
    		return;

    	// A spinning car loses 660 speed per step and steers toward targetPos, holding still
    	// within 1000 of it. Its steer angle is then forced to ±10 by which side of 0 it is on,
    	// before the steer flags add their own ±10 below.
    	if (spinning) {
        	brake();
    		brake();

    		if (lateralPos > targetPos + 1000)
        		steerLeft();
        	else if (lateralPos < targetPos - 1000)
        		steerRight();
        			
        	steer = -10;
        	if (lateralPos > 0)
        		steer = 10;
        }
    	
        // pega a fracao e o segmento antes de atualizar
    	prevFraction = fraction;
    	prevSubsegment = subsegment;
    	prevSegment = segment;
    	
        // atualiza o angulo de direcao
        if (steerRight) {
        	steer += 10;
        }
        else if (steerLeft) {
        	steer -= 10;
        }
        
        
        // atualiza a velocidade
        if (boosting) {
        	boostTicks++;
        	
        	if (speed > boostMaxSpeed)
        		speed = boostMaxSpeed;
        	else if (speed < 0)
                speed = 0;        		        	
            
        } else {
	        if (speed > maxSpeed)
	    		speed = maxSpeed;
	    	else if (speed < 0)
	            speed = 0;
        }

        // Steer changes direction only on ticks when a flag is set. Otherwise all speed goes
        // forward, whatever the value of steer.
        if (steerRight || steerLeft) {
			lateralStep = speed * SineTable.sin(2 * steer) / 10000;
	        stepDistance = speed * SineTable.cos(2 * steer) / 10000;        	
        }
        else {
        	lateralStep = 0;
			stepDistance = speed;
        }

        // For the player only, the curve pushes the car sideways in proportion to the square of
        // speed. Example: speed 2000 and a sine of 5000 give 6000 * 5000 / 10000 = 3000, then 3000
        // * 2000 / 5000 = 1200, which is subtracted.
        if (!isAi)
			lateralStep -= (6 * speed / 2) * SineTable.sin(currentCurvature) / 10000 * speed / 5000;
        
        lateralPos 	+= lateralStep;
      	fraction 		+= stepDistance;
       	
        // Carries overflow upward. Example: fraction 12300 adds 2 subsegments and leaves 2300.
        if (fraction >= 5000) {
        	subsegment += fraction / 5000;
        	fraction %= 5000;
        	if (subsegment >= 25) {
        		segment += subsegment / 25;
        		subsegment %= 25;        		
            	if (segment >= segmentsPerLap) {
            		// Lap times are only kept once lap is 0 or more, so the run-up to the first
            		// line is never a lap, and the first lap is timed from the line.
            		if (lap >= 0) {
            			if (bestLap == 0 || lapTime < bestLap)
            				bestLap = lapTime;
            		}
            		lapTime = 0;
            		lap++;
            		segment %= segmentsPerLap;
 
	            	// Reaching totalLaps sets state 3, which then counts finishTicks below.
	            	if (lap >= totalLaps)
	            		state = 3;
            	}
        	}
        }
        
		shownLap = lap < 0 ? 0 : lap >= totalLaps ? totalLaps : lap;
		
    	// In state 1, gauges[0] drains by the elapsed time. At zero the car spins, and from then
    	// on, in state 3, it counts toward the 36-tick freeze.
    	if (state == 1){
            gauges[0] -= elapsedTime;
            if (gauges[0] <= 0) {
    			spin();
    			gauges[0] = 0;
            }
            addTime(elapsedTime);
    	}
        else	if (state == 3){
       		finishTicks++;
        }
        
        // Steer resets only on segment types 3, -3 or 0.
        if (segmentType == 3 || segmentType == -3 || segmentType == 0)
        	steer = 0;
  
        steerLeft = false;
        steerRight = false;
    }

//----------------------------------------------------------------------------

    public final void handleRoadEdge(int segmentType) {
    	if (finishTicks >= 36)
    		return;
    	
    	// A spinning car is never pinned at an edge or wall.
    	if (spinning)
    		return;
    	
    	// Segment types 3 and -3 put walls at 12000 and -12000 that stop the racer dead and set
    	// state 2.
    	if (segmentType == 3) {
    		if (lateralPos > 12000) {
    			speed -= 440;
	    		lateralPos = 12000;
	    		steer = 0;
	    		speed = 0;
	    		state = 2;
    		}
    	} else if (segmentType == -3) {
    		if (lateralPos < -12000) {
    			speed -= 440;
	    		lateralPos = -12000;
	    		steer = 0;
	    		speed = 0;
	    		state = 2;
    		}
    	}
        else if (lateralPos < -8000) {
        	if (speed > 2200) 
        	{
	    		gauges[1] -= 1000;
	    		if (gauges[1] < 0) {
	    			spin();
	    			gauges[1] = 0;
	    		}
	    		
	    		gauges[3] -= 1000;
	    		if (gauges[3] < 0) {
	    			spin();
	    			gauges[3] = 0;
	    		}
        	}
			if (speed > 1100) {
	    		speed -= 440;
	    		if (speed < 1100)
	    			speed = 1100; 
	    	}
        
        	lateralPos = -8000;
        	steer = 0;
        } else if (lateralPos > 8000) {        	
        	if (speed > 2200) {
        		gauges[2] -= 1000;
	    		if (gauges[2] < 0) {
	    			spin();
	    			gauges[2] = 0;
	    		}
	    		
	    		gauges[4] -= 1000;
	    		if (gauges[4] < 0) {
	    			gauges[4] = 0;
	    			spin();
	    		}
        	}
			if (speed > 1100) {
				speed -= 440;
	    		if (speed < 1100)
	    			speed = 1100;
	    	}
        	lateralPos = 8000;
        	steer = 0;
        }
    }

//----------------------------------------------------------------------------

    public final void collide(Racer otherRacer, int segmentsPerTrack) {

    	if (finishTicks >= 36)
    		return;
    	
    	if (otherRacer.finishTicks >= 36)
    		return;
    	
    	// The loop body runs once with k = 0, so the k terms add nothing and distance is the
    	// current gap.
    	int k = 0;
    	
    	for (k = 0; k < 1; k++) {
	
	    	// Gap in fraction units, with 125000 per segment. It is positive when this racer is
	    	// ahead.
	    	int distance
	    	    = (segment - otherRacer.segment) * 25 * 5000
		    	+ (subsegment - otherRacer.subsegment) * 5000
		    	+ (fraction - otherRacer.fraction)
		    	- k * ((segment - prevSegment) * 25 * 5000
		    	     + (subsegment - prevSubsegment) * 5000
		    	     + (fraction - prevFraction)
		    	     ) / 1
		    	+ k * ((otherRacer.segment - otherRacer.prevSegment) * 25 * 5000
		    	     + (otherRacer.subsegment - otherRacer.prevSubsegment) * 5000
		    	     + (otherRacer.fraction - otherRacer.prevFraction)
		    	     ) / 1;
	    	
	    	// Takes the shorter way around the track. Example: with 40 segments the track is
	    	// 5000000 units, so a gap of 4900000 becomes -100000.
	    	if (distance > segmentsPerTrack * 25 * 5000 / 2) 
	    		distance -= segmentsPerTrack * 25 * 5000;
	    	else if (distance < - segmentsPerTrack * 25 * 5000 / 2) 
	    		distance += segmentsPerTrack * 25 * 5000;
	    	
	    	int previousDist 
	    		= (prevSegment - otherRacer.prevSegment) * 25 * 5000
		    	+ (prevSubsegment - otherRacer.prevSubsegment) * 5000
		    	+ (prevFraction - otherRacer.prevFraction);
	    	
	    	if (previousDist > segmentsPerTrack * 25 * 5000 / 2) 
	    		previousDist -= segmentsPerTrack * 25 * 5000;
	    	else if (previousDist < - segmentsPerTrack * 25 * 5000 / 2) 
	    		previousDist += segmentsPerTrack * 25 * 5000;
	    	
	    	// The lateral contact width widens from 3200 to 4000 when the player was ahead of an
	    	// AI car before this step.
	    	int overlapLimit = 3200;
	    	
	    	if (
				(previousDist > 5000 && otherRacer.isAi && !isAi )  
				||
				(previousDist < -10000 && isAi && !otherRacer.isAi )
				){
	    		overlapLimit = 4000;
	    	}
	    	
	    	// Contact needs the other car to be within 10000 ahead to 5000 behind, and laterally
	    	// within overlapLimit.
	    	if (distance <= 5000 && distance >= -10000 
	    		&& lateralPos - otherRacer.lateralPos <= overlapLimit && lateralPos - otherRacer.lateralPos >= -overlapLimit) {
	    		// This racer was more than 5000 ahead a step earlier. The other car takes this
	    		// racer's speed minus three brakes (990) and loses 200 on gauges 1 and 2, while
	    		// this racer loses 200 on gauges 3 and 4.
	    		if (previousDist > 5000) {
	    			// bateu no adversario
	    			int pos = lateralPos;
	    			int otherPos = otherRacer.lateralPos;
		        	if (pos < otherPos) {
		        		// Both cars are placed 2000 either side of their midpoint. Example:
		        		// positions 1000 and 2000 become -500 and 3500.
		        		lateralPos 	= ((pos + otherPos) + (- 4000)) / 2;
		        		otherRacer.lateralPos = ((pos + otherPos) + (+4000)) / 2;
		        	} else {
		        		lateralPos 	= ((pos + otherPos) + (+4000)) / 2;
		        		otherRacer.lateralPos = ((pos + otherPos) + (-4000)) / 2;
		        	}
		        	otherRacer.speed = speed;
		        	otherRacer.brake();
		        	otherRacer.brake();
		        	otherRacer.brake();
		        	
	    			otherRacer.gauges[1] -= 200;
		    		if (otherRacer.gauges[1] < 0) {
	    				otherRacer.spin();
		    			otherRacer.gauges[1] = 0;
		    		}	   
		    		otherRacer.gauges[2] -= 200;
		    		if (otherRacer.gauges[2] < 0) {
	    				otherRacer.spin();
		    			otherRacer.gauges[2] = 0;
		    		}	
		    		
	    			gauges[3] -= 200;
		    		if (gauges[3] < 0) {
		    			spin();
		    			gauges[3] = 0;
		    		}	
	    			gauges[4] -= 200;
		    		if (gauges[4] < 0) {
		    			spin();
		    			gauges[4] = 0;
		    		}
		    		// The sound plays only when this racer is the player, not when only the other
		    		// one is.
		    		if (!isAi)	MidiPlayer.playEffect(2);
		    		return;
	    		} else if (previousDist < -10000) {
	    			// foi atingido pelo adversario
	    			int pos = lateralPos;
	    			int otherPos = otherRacer.lateralPos;
		        	if (pos < otherPos) {
		        		lateralPos 	= ((pos + otherPos) + (- 4000)) / 2;
		        		otherRacer.lateralPos = ((pos + otherPos) + (+4000)) / 2;
		        	} else {
		        		lateralPos 	= ((pos + otherPos) + (+4000)) / 2;
		        		otherRacer.lateralPos = ((pos + otherPos) + (-4000)) / 2;
		        	}
		        	speed = otherRacer.speed;
		        	
		        	brake();		        	
		        	brake();		        	
		        	brake();		        	

		    		otherRacer.gauges[3] -= 200;
		    		if (otherRacer.gauges[3] < 0) {
	    				otherRacer.spin();
		    			otherRacer.gauges[3] = 0;
		    		}
		    		otherRacer.gauges[4] -= 200;
		    		if (otherRacer.gauges[4] < 0) {
	    				otherRacer.spin();
		    			otherRacer.gauges[4] = 0;
		    		}		    		
	    			gauges[1] -= 200;
		    		if (gauges[1] < 0) {
		    			spin();
		    			gauges[1] = 0;
		    		}	    		
	    			gauges[2] -= 200;
		    		if (gauges[2] < 0) {
		    			spin();
		    			gauges[2] = 0;
		    		}
		    		if (!isAi)	MidiPlayer.playEffect(2);
		    		return;
	    		}
	        	
	    		// Side contact with no front or rear case. The car with the larger lateralPos
	    		// loses gauges 1 and 3, and the other loses 2 and 4.
	    		int pos = lateralPos;
	    		int otherPos = otherRacer.lateralPos;
	        	if (pos < otherPos) {
	        		lateralPos 	= ((pos + otherPos) + (- 4000)) / 2;
	        		otherRacer.lateralPos = ((pos + otherPos) + (+4000)) / 2;
	        	} else {
	        		lateralPos 	= ((pos + otherPos) + (+4000)) / 2;
	        		otherRacer.lateralPos = ((pos + otherPos) + (-4000)) / 2;
	        	}
		        
	        	if (!isAi)	MidiPlayer.playEffect(2);
	        	
		    	if (otherRacer.lateralPos > lateralPos) {
	    			otherRacer.gauges[1] -= 200;
		    		if (otherRacer.gauges[1] < 0) {
	    				otherRacer.spin();
		    			otherRacer.gauges[1] = 0;
		    		}
		    		
	    			otherRacer.gauges[3] -= 200;
		    		if (otherRacer.gauges[3] < 0) {
	    				otherRacer.spin();
		    			otherRacer.gauges[3] = 0;
		    		}
	    			
		    		gauges[2] -= 200;
		    		if (gauges[2] < 0) {
		    			spin();
		    			gauges[2] = 0;
		    		}
		    		
		    		gauges[4] -= 200;
		    		if (gauges[4] < 0) {
		    			spin();
		    			gauges[4] = 0;
		    		}
		    	} else {	    			
	    			otherRacer.gauges[2] -= 200;
		    		if (otherRacer.gauges[2] < 0) {
	    				otherRacer.spin();
		    			otherRacer.gauges[2] = 0;
		    		}
	    			
		    		otherRacer.gauges[4] -= 200;
		    		if (otherRacer.gauges[4] < 0) {
	    				otherRacer.spin();
		    			otherRacer.gauges[4] = 0;
		    		}
	    			
		    		gauges[1] -= 200;
		    		if (gauges[1] < 0) {
		    			spin();
		    			gauges[1] = 0;
		    		}
		    		
		    		gauges[3] -= 200;
		    		if (gauges[3] < 0) {
		    			spin();
		    			gauges[3] = 0;
		    		}
		    	}
		    	
		    	return;
	    	}    	
    	} 
    }

	private void spin() {
		// A spin uses the same state 3 as finishing, so after 36 more steps the spinning car stops
		// updating.
		state = 3;
		spinning = true;
		targetPos = lateralPos < 0 ? -12000 : 12000;
		// Example: segment 3, subsegment 7 is saved as 82.
		savedPosition = segment * 25 + subsegment;
		savedFraction = fraction;
	}
    
//----------------------------------------------------------------------------

    public final void steerLeft() {
        steerLeft = true;
    }

    public final void steerRight() {
        steerRight = true;
    }

    public final void brake() {
		// No floor is applied here; step clamps speed to 0.
		speed -= 330;
	}

	public final void boost() {	
		// Calls made during a boost do nothing, so gauges[0] is charged 1000 only once per boost.
		if (!boosting) {
			boosting = true;
			boostTicks = 0;
			gauges[0] -= 1000;
		}
	}

//----------------------------------------------------------------------------

}
